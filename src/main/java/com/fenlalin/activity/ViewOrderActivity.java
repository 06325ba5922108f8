/*
 * Shows an order the user already holds, received in the "order" extra, reusing the detail layout
 * with the pay button hidden and dialing enabled. The "from" extra chooses the actions: "1", as
 * sent by ViewDetailsActivity after a grab, shows complete and complaint buttons, and "2" shows a
 * delete button. Complete and delete send tasks through doTaskAsync, and onTaskComplete closes the
 * page when their reply carries statusCode 0000. Complaint forwards the same order to
 * ComplaintActivity.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 
 * 订单详情
 * 
 * 
 */
public class ViewOrderActivity extends BaseActivity {

	/** 预览订单 **/
	private PublishMessage orderMessage;
	/** 电话 **/
	private String userPhone;
	/** 完成订单 **/
	private Button btn_complete;
	/** 投诉 **/
	private Button btn_complaint;
	/** 存储器 **/
	private SharedPreferences settings;

	/**
	 * settings must be set before initView, since the complete button's listener reads userId from
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_layout);
		// 存储器
		settings = AppUtil.getSharedPreferences(this.getBaseContext());
		// 页面初始化
		initView();
		// 透明状态栏，v4.4及以上生效；
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Translucent status bars exist only from API 19, so older devices skip this call.
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	/**
	 * 初始化视图
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public void initView() {
		TextView title = (TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText("订单详情");
		// 获取intent中的订单
		orderMessage = (PublishMessage) this.getIntent().getSerializableExtra(
				"order");

		// 获取订单起始点，并设置
		TextView detail_start = (TextView) findViewById(R.id.detail_start);
		detail_start.setText(orderMessage.getStart());

		// 获取订单目的地
		TextView detail_end = (TextView) findViewById(R.id.detail_end);
		detail_end.setText(orderMessage.getDestination());

		// 获取订单货物种类
		TextView detail_stuff = (TextView) findViewById(R.id.detail_stuff);
		detail_stuff.setText(orderMessage.getStuffStyle());

		// 重量
		TextView detail_weight = (TextView) findViewById(R.id.detail_weight);
		detail_weight.setText(orderMessage.getUnit());

		// 获取单价
		TextView detail_money = (TextView) findViewById(R.id.detail_money);
		detail_money.setText(orderMessage.getUnitPrice());

		// 获取抢单费用
		TextView detail_fee = (TextView) findViewById(R.id.detail_fee);
		detail_fee.setText(orderMessage.getMessageFee() + "元");

		// 发单时间
		TextView detail_time = (TextView) findViewById(R.id.detail_time);
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = df.format(orderMessage.getPublishTime());
		detail_time.setText(dateStr);

		// ***************************************************************
		// 获取电话
		// ***************************************************************
		TextView phoneNumber = (TextView) findViewById(R.id.phone_number);
		// The placeholder field takes priority as the displayed and dialed number, and a null or
		// empty one falls back to getUserPhone. Unlike the details page, the number is shown
		// unmasked.
		userPhone = orderMessage.getPlaceholder();
		// placeholder为空时，使用订单中的用户电话
		if (userPhone == null || userPhone.length() == 0) {
			userPhone = orderMessage.getUserPhone();
		}
		phoneNumber.setText(userPhone);

		// ***************************************************************
		// 拨打电话
		// ***************************************************************
		Button btn_dial = (Button) findViewById(R.id.dial);
		// ACTION_CALL starts the call directly, which Android allows only with the CALL_PHONE
		// permission, and userPhone is read at click time.
		btn_dial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用系统拨号器，进行拨号
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + userPhone));
				// 开启系统拨号器
				startActivity(intent);
			}
		});
		// ***************************************************************
		// 去除抢单按钮
		// ***************************************************************
		Button btn_pay = (Button) findViewById(R.id.pay);
		// The order is already held, so the pay button from the shared layout is hidden.
		btn_pay.setVisibility(View.GONE);

		// 根据来源页，确定按钮出现
		String tabId = this.getIntent().getStringExtra("from");
		// Values other than "1" and "2" leave all three action buttons as the layout defines them.
		if (tabId.equals("1")) {
			// 完成订单
			btn_complete = (Button) findViewById(R.id.done);
			// 订单投诉
			btn_complaint = (Button) findViewById(R.id.complain);
			btn_complete.setVisibility(View.VISIBLE);
			btn_complaint.setVisibility(View.VISIBLE);
			/*
			 * 完成监听器
			 */
			btn_complete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button is disabled before the request so repeated taps do not send more
					// completeOrder tasks while one is pending.
					btn_complete.setEnabled(false);// 按钮禁掉点击事件

					// 组装json
					JSONObject order = new JSONObject();
					// The body has the same shape as the grab request: {userId, publishId} as JSON
					// in publishMessage.
					order.put("userId", settings.getString("userId", ""));
					order.put("publishId", orderMessage.getPublishId());

					// 设置参数
					HashMap<String, Object> orderMap = new HashMap<String, Object>();
					orderMap.put("publishMessage", JSON.toJSONString(order));
					doTaskAsync(Constants.task.completeOrder, Constants.api.completeOrder, orderMap);
				}
			});

			/*
			 * 投诉监听器
			 */
			btn_complaint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 投诉
					Bundle bun = new Bundle();
					// The whole order is passed on under the same "order" key this page reads.
					bun.putSerializable("order", orderMessage);
					forward(ComplaintActivity.class, bun);
				}
			});

		} else if (tabId.equals("2")) {
			// 删掉订单按钮
			Button btn_delete = (Button) findViewById(R.id.delete_order);
			btn_delete.setVisibility(View.VISIBLE);
			/*
			 * 删除已完成订单监听器
			 */
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 组装json
					JSONObject order = new JSONObject();
					// Unlike the other requests, this body carries actor instead of userId.
					order.put("actor", 1);
					order.put("publishId", orderMessage.getPublishId());
					// 新建接收上传参数的map对象
					HashMap<String, Object> upParams = new HashMap<String, Object>();
					upParams.put("publishMessage", JSON.toJSONString(order));
					// Exceptions thrown while queuing the request are logged and the page stays
					// open.
					try {
						// 执行http请求
						doTaskAsync(
								Constants.task.removeCompletePublishMessage,
								Constants.api.removeCompletePublishMessage,
								upParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * The reply is parsed once before the switch so both branches share json.
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		JSONObject json = JSON.parseObject(message.trim());
		switch (taskId) {
		// 完成订单
		case Constants.task.completeOrder: {
			try {
				// 完成成功后关闭页面
				if (json.getString("statusCode").equals("0000")) {
					toast("成功！");
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
							cn.smssdk.R.anim.slide_out_right);
					this.finish();
				} else {
					toast("失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		// 删除已完成订单
		case Constants.task.removeCompletePublishMessage: {
			String statusCode = json.getString("statusCode");
			// Only 0000 is acted on; any other statusCode leaves the page open with no message.
			if (statusCode.equals("0000")) {
				this.finish();
				overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
						cn.smssdk.R.anim.slide_out_right);
				toast("删除成功");
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		// Network failures of either task share one retry toast.
		toast("网络错误，稍后重试！");
	}

	@Override
	public void onBackPressed() {
		// Back plays the same slide-out animation as closing after a successful request.
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}
}
