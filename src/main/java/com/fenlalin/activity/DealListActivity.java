/*
 * Shows the user's account transaction history in a pull-to-refresh list, loaded from the server
 * one page at a time. onCreate requests page 1. Each pull starts a GetDataTask, which stores the
 * pull type in pullState, waits one second off the main thread, then adjusts pageNumber and
 * dealList and sends the request again. onTaskComplete appends the returned OrderInfo items to
 * dealList, rebuilds the adapter and ends the refresh animation.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.adapter.DealListAdapter;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.OrderInfo;
import com.fenlalin.data.Constants;
import com.fenlalin.widget.PullToRefreshBase;
import com.fenlalin.widget.PullToRefreshListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DealListActivity extends BaseActivity {
	/**
	 * The page number sent with the next pull. A type 1 pull resets it to 1 and a type 2 pull
	 * increments it.
	 */
	private int pageNumber = 1;// 页码
	private int pageSize = 20;// 每页显示20条
	/**
	 * Stays 0 until the first pull; after that it holds the type of the latest GetDataTask.
	 */
	private int pullState = 0;// 下拉标志
	/**
	 * Accumulates the items of every page received. A type 1 pull replaces it with a new empty
	 * list.
	 */
	private ArrayList<OrderInfo> dealList = new ArrayList<OrderInfo>();
	private SharedPreferences settings;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;

	private DealListAdapter mAdapter;
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 刷新时调用的方法
			new GetDataTask(mPullRefreshListView.getRefreshType())
					.execute();
		}
	};
	/**
	 * Returned as GetDataTask's result; its content is never read.
	 */
	private String mStrings[] = { "" };

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_list_layout);
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		initView();
		JSONObject msg = new JSONObject();
		msg.put("userId", settings.getString("userId", ""));
		msg.put("pageSize", pageSize);
		// The first load always asks for page 1 and leaves pageNumber, which already starts at 1,
		// unchanged.
		msg.put("pageNum", 1);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderInfo", JSON.toJSONString(msg));
		doTaskAsync(Constants.task.queryDealInfo,
				Constants.api.queryDealInfo, params);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
		((TextView)findViewById(cn.smssdk.R.id.header_title)).setText("账户明细");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();
	}

	/**
	 * Every response builds and sets a new adapter over the whole dealList, passing isRefresh
	 * through to DealListAdapter.setList.
	 */
	private void initListView(Boolean isRefresh) {
		mAdapter = new DealListAdapter(this);
		mAdapter.setList(dealList, isRefresh);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		JSONObject json = null;
		switch (taskId) {
		case Constants.task.queryDealInfo:
			try {
				json = JSON.parseObject(message.trim());
				JSONArray array = null;
				if (json.getString("statusCode").equals("0000")) {
					array = json.getJSONArray("list");

					// A missing or empty list appends nothing, but the adapter is still rebuilt
					// below.
					if (array != null && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							OrderInfo order = array.getObject(i, OrderInfo.class);
							dealList.add(order);
						}
					} 

					// pullState 0 (the initial load) passes isRefresh true, and pull types 1 and 2
					// pass false. Any other value skips the rebuild.
					if (pullState == 0) {
						initListView(true);
					} else if (pullState == 1 || pullState == 2) {
						initListView(false);
					}
				}

				// Also reached when the statusCode is not "0000", and the catch repeats it, so the
				// pull indicator is stopped on every parsed or failed response.
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				mPullRefreshListView.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		mPullRefreshListView.onRefreshComplete();
		toast("网络错误，稍后重试！");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}

	// 下拉加载
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Sets the shared pullState as soon as the task is created. That value later decides both
		 * the page change and how the response is shown.
		 */
		public GetDataTask(int pullType) {
			pullState = pullType;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Only delays; nothing is loaded in the background.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Example: with pages 1 and 2 loaded, a type 2 pull requests page 3 and appends its
			// items. A type 1 pull instead empties dealList and requests page 1.
			if (pullState == 1) {
				try {
					pageNumber = 1;
					dealList = null;
					dealList = new ArrayList<OrderInfo>();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (pullState == 2) {
				try {
					pageNumber++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			JSONObject msg = new JSONObject();
			msg.put("userId", settings.getString("userId", ""));
			msg.put("pageSize", pageSize);
			msg.put("pageNum", pageNumber);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("orderInfo", JSON.toJSONString(msg));
			// Runs on the main thread after pageNumber has been updated, with the same userId and
			// pageSize as the first load.
			doTaskAsync(Constants.task.queryDealInfo,
					Constants.api.queryDealInfo, params);
			super.onPostExecute(result);
		}
	}
}
