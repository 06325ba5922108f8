/*
 * Shows one tab of the driver's order list. On each resume, a logged-in user's orders are
 * requested from the server, the reply is parsed into PublishMessage objects and the ListView is
 * rebuilt from them. The "tabId" argument picks the request: "1" asks for unfinished orders and
 * any other value asks for completed ones. It also decides whether deletion by long press is
 * offered, which happens for "2" only. onResume starts the request and onTaskComplete fills
 * workMessages before calling initView, so the list is bound only after a reply arrives.
 */
package com.fenlalin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.ViewOrderActivity;
import com.fenlalin.adapter.OrderListAdapter;
import com.fenlalin.base.BaseFragment;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.fenlalin.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListFragment extends BaseFragment {

	private View homeView;
	private Activity activity;
	private String tabId;
	private ListView orderList;
	private OrderListAdapter orderListAdapter;
	private SharedPreferences settings;
	private ArrayList<PublishMessage> workMessages;

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host activity so that onCreateView, which runs after attach, can read
		// preferences from it.
		super.onAttach(this.activity = activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		homeView = inflater.inflate(R.layout.order_list_layout, null);
		// getArguments() must be set; OrderTabFragment supplies "tabId" for each tab it creates.
		this.tabId = getArguments().getString("tabId");
		settings = AppUtil.getSharedPreferences(activity);
		return homeView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user gets no request, so initView never runs and the list stays unbound.
		if (settings.getBoolean("isLogin", false)) {
			if (tabId.equals("1")) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The id is JSON-encoded before sending, so a stored id abc goes out as "abc" with
				// the quotes included.
				params.put("userId", JSON.toJSONString(settings.getString("userId", "")));
				try {
					doTaskAsync(Constants.task.queryDriverUnfinishedPublishMessage, Constants.api.queryDriverUnfinishedPublishMessage, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("userId", JSON.toJSONString(settings.getString("userId", "")));
				try {
					doTaskAsync(Constants.task.queryDriverCompletePublishMessage, Constants.api.queryDriverCompletePublishMessage, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 页面显示
	private void initView() {
		orderList = (ListView) homeView.findViewById(R.id.order_list);
		// A new adapter is made on every reply, because onTaskComplete replaces workMessages with
		// a fresh list each time.
		orderListAdapter = new OrderListAdapter(getActivity(), workMessages);
		orderList.setAdapter(orderListAdapter);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Bundle bun = new Bundle();
				bun.putSerializable("order", workMessages.get(position));
				// The viewer receives the selected order together with this tab's id under "from".
				bun.putString("from", tabId);
				overlay(ViewOrderActivity.class, bun);
			}
		});
		// Only the completed-orders tab ("2") offers deletion by long press.
		if (tabId.equals("2")) {
			orderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					CustomDialog dialog = new CustomDialog.Builder(getActivity()).setTitle("删除订单").setMessage("确定删除这个订单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 删除订单数据
							workMessages.remove(position);
							// position is the row index captured at the long press; the entry is
							// removed from workMessages and the adapter is told to redraw.
							orderListAdapter.notifyDataSetChanged();
							// 让dialog消失
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 删除dialog
							dialog.dismiss();
						}
					}).create();
					dialog.show();
					// Returning true consumes the long press, so the item click does not also open
					// the order.
					return true;
				}
			});
		}
	}

	// 当任务完成后
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case Constants.task.queryDriverUnfinishedPublishMessage:// 未完成订单列表
			try {
				// The list is replaced before parsing, so a failed parse leaves an empty list for
				// initView rather than the previous results.
				workMessages = new ArrayList<PublishMessage>();
				JSONObject json = JSON.parseObject(message.trim());
				// A missing statusCode throws here and is swallowed below; the view then shows the
				// empty list.
				if (json.getString("statusCode").equals("0000")) {
					JSONArray array = json.getJSONArray("publishMessageArray");
					// An empty or absent array still shows an empty list.
					if (array != null && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							PublishMessage pb = array.getObject(i, PublishMessage.class);
							// The status comes from which query answered: "new" here and "done" in
							// the completed-orders branch.
							pb.setStatus("new");
							workMessages.add(pb);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs even after a parse failure and binds whatever workMessages holds.
			initView();
			break;
		case Constants.task.queryDriverCompletePublishMessage:// 已完成订单列表
			try {
				workMessages = new ArrayList<PublishMessage>();
				JSONObject json = JSON.parseObject(message.trim());
				if (json.getString("statusCode").equals("0000")) {
					JSONArray array = json.getJSONArray("publishMessageArray");
					if (array != null && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							PublishMessage pb = array.getObject(i, PublishMessage.class);
							pb.setStatus("done");
							workMessages.add(pb);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			initView();
			break;
		}
	}

	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		// Only a toast is shown; the list keeps whatever it showed before.
		toast("网络错误，稍后重试！");
	}
}
