/*
 * Shows one published freight offer passed in the "message" extra and lets the user grab it for a
 * fee. initView fills the detail layout, masks the phone number and hides the dial button. The pay
 * button opens a confirmation dialog whose positive button sends a grabOrder task through
 * doTaskAsync. The reply returns in onTaskComplete, which on success stores the new balance, saves
 * the order with status "doing" to HistoryDB and forwards it to ViewOrderActivity with from set to
 * "1". The key extra, when it matches a cached push-message file, has that file rewritten with
 * status "grabed" after a success or an already-taken reply.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.fenlalin.db.HistoryDB;
import com.fenlalin.utils.AppUtil;
import com.fenlalin.utils.FileUtils;
import com.fenlalin.view.CustomDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 货源详情
 * 
 * 
 */
public class ViewDetailsActivity extends BaseActivity {

	/** 电话 **/
	private TextView phoneNumber;
	/** 预览订单 **/
	private PublishMessage orderMessage;
	/** 存储器 **/
	private SharedPreferences settings;
	/** 历史数据库 **/
	private HistoryDB historyDB;
	/** 推送消息的唯一key值 **/
	private String key;

	/**
	 * Preferences and HistoryDB are obtained before initView so the dialog and onTaskComplete can
	 * use them, and the status bar styling runs after the content view is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_detail_layout);
		// 存储器
		settings = AppUtil.getSharedPreferences(getBaseContext());
		// 历史数据库
		historyDB = HistoryDB.getInstance(getBaseContext());
		// 页面加载
		initView();
		// 透明状态栏，v4.4及以上生效；
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Translucent status bars exist only from API 19 (KITKAT), so older devices skip this
			// call.
			setTranslucentStatus(true);
		}
		// The tint manager paints the area behind the status bar with title_bar_color so it
		// matches the header.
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
		title.setText("货源详情");
		// 获取intent中的消息
		orderMessage = (PublishMessage) this.getIntent().getSerializableExtra(
				"message");
		// 从推送消息页跳转过来的key值
		key = this.getIntent().getStringExtra("key");

		// 获取订单起始点，并设置
		TextView detail_start = (TextView) findViewById(R.id.detail_start);
		// orderMessage comes from the intent, and every field shown below is read from it.
		detail_start.setText(orderMessage.getStart());

		// 获取订单目的地
		TextView detail_end = (TextView) findViewById(R.id.detail_end);
		detail_end.setText(orderMessage.getDestination());

		// 获取订单货物种类
		TextView detail_stuff = (TextView) findViewById(R.id.detail_stuff);
		detail_stuff.setText(orderMessage.getStuffStyle());

		// 限重
		TextView detail_weight = (TextView) findViewById(R.id.detail_weight);
		detail_weight.setText(orderMessage.getUnit());

		// 获取单价
		TextView detail_money = (TextView) findViewById(R.id.detail_money);
		detail_money.setText(orderMessage.getUnitPrice());

		// 获取抢单费用
		TextView detail_fee = (TextView) findViewById(R.id.detail_fee);
		// The fee gets the yuan suffix, so a fee of 5 displays as 5元.
		detail_fee.setText(orderMessage.getMessageFee() + "元");

		// 发单时间
		TextView detail_time = (TextView) findViewById(R.id.detail_time);

		// Publish time is formatted to the second in the device's default time zone.
		final SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateStr = df.format(orderMessage.getPublishTime());
		detail_time.setText(dateStr);

		// ***************************************************************
		// 获取电话，中间四位隐藏
		// ***************************************************************
		String userPhone = "";
		// A decode failure is only logged and leaves userPhone empty, so the phone view keeps its
		// layout text. Otherwise the returned value also replaces the phone on orderMessage, so
		// the copy saved to HistoryDB and forwarded later carries it.
		try {
			if (orderMessage.getUserPhone() != null) {
				userPhone = AppUtil.decodeBase64String(orderMessage
						.getUserPhone());
				orderMessage.setUserPhone(userPhone);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		// Numbers of at least 11 characters show the first three and characters 8 to 11 with the
		// middle four masked, so 12345678901 becomes 123****8901. Anything past the eleventh
		// character is dropped.
		if (userPhone.length() >= 11) {
			phoneNumber.setText(userPhone.substring(0, 3) + "****"
					+ userPhone.substring(7, 11));
		}

		// ***************************************************************
		// 隐藏"拨号"按钮，抢单后，可以打电话联系
		// ***************************************************************
		Button btn_dial = (Button) findViewById(R.id.dial);
		// Dialing stays hidden here, and ViewOrderActivity wires it up once the order is held.
		btn_dial.setVisibility(View.GONE);

		// 抢单按钮
		Button btn_pay = (Button) findViewById(R.id.pay);
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog dialog = new CustomDialog.Builder(
						ViewDetailsActivity.this)
						.setTitle("确定付款")
						.setMessage(
								"此次抢单将从您的账户扣除"
										+ orderMessage.getMessageFee() + "元")
						.setPositiveButton("确定支付",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// 组装json
										JSONObject order = new JSONObject();
										// The request body is the JSON {userId, publishId}
										// serialized into the single publishMessage parameter, and
										// an empty userId is sent if none is stored.
										order.put("userId", settings.getString("userId", ""));
										order.put("publishId",
												orderMessage.getPublishId());

										// 设置参数
										HashMap<String, Object> orderMap = new HashMap<String, Object>();
										orderMap.put("publishMessage",
												JSON.toJSONString(order));
										// The reply comes back asynchronously in onTaskComplete
										// under Constants.task.grabOrder, and the dialog is
										// dismissed without waiting for it.
										doTaskAsync(
												Constants.task.grabOrder,
												Constants.api.grabOrder,
												orderMap);
										dialog.dismiss();
									}
								})
						.setNegativeButton("去充值",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The negative button opens JARPayActivity on top of this
										// page instead of sending a request.
										overlay(JARPayActivity.class);
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});

	}

	/**
	 * Handles only grabOrder replies, with statusCode choosing the branch. 0000 is success; 3000,
	 * 1004, 1006 and 1007 show their own toasts and stay on the page; any other code is treated as
	 * already taken and closes the page.
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// 抢单
		case Constants.task.grabOrder: {
			try {
				// isGrab stays true for success and for the already-taken branch, so the push
				// cache is updated in both cases, while the four error codes clear it.
				Boolean isGrab = true;
				JSONObject json = JSON.parseObject(message.trim());
				// 抢单成功保存到历史查询数据库中
				if (json.getString("statusCode").equals("0000")) {
					// The new balance is stored as "userAccount".
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("userAccount", json.getString("acctBal"));
					// commit writes synchronously, so the balance is stored before the next screen
					// can read it.
					editor.commit();
					orderMessage.setStatus("doing");
					historyDB.insertMessage(orderMessage);
					// 跳转Activity并传递参数
					Bundle bun = new Bundle();
					bun.putSerializable("order", orderMessage);
					// from "1" makes ViewOrderActivity show its complete and complaint buttons.
					bun.putString("from", "1");
					forward(ViewOrderActivity.class, bun);// 进入订单页面
					toast("抢单成功！");
				}else if (json.getString("statusCode").equals("3000")){
					toast("账户余额不足，请先充值");
					isGrab = false;
				}else if (json.getString("statusCode").equals("1004")){
					toast("当前用户不存在");
					isGrab = false;
				}else if (json.getString("statusCode").equals("1006")){
					toast("用户尚未通过审核");
					isGrab = false;
				}else if (json.getString("statusCode").equals("1007")){
					toast("此账户已被冻结");
					isGrab = false;
				} else {
					toast("此单已被抢");
					// The slide animation is set right after finish so the closing page slides
					// out.
					finish();//直接返回到窗口
					 overridePendingTransition(
							 cn.smssdk.R.anim.slide_in_left,
							 cn.smssdk.R.anim.slide_out_right);
				}

				// 抢单状态变更
				if (isGrab) {
					// Only the cached file whose name equals key is rewritten, and when key is
					// null equals never matches, so nothing changes.
					List<String> keys = FileUtils.getAChcheFileKeys();
					for (String myKey : keys) {
						if (myKey.equals(key)) {
							// 获取推送消息文件夹下的消息
							String msg = FileUtils.file2String(FileUtils.SDPATH
									+ "push_message/" + key, null);

							// 消息字符串转消息实体类
							PublishMessage pbm = JSON.parseObject(msg,
									PublishMessage.class);
							// The file is read, parsed, given status grabed and written back to
							// the same path.
							pbm.setStatus("grabed");
							FileUtils.string2File(JSON.toJSONString(pbm),
									FileUtils.SDPATH + "push_message/" + key);
						}
					}
				}
			} catch (Exception e) {
				// Parse errors, a reply without statusCode and file errors are only logged, and no
				// toast is shown for them.
				e.printStackTrace();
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
		// Any task failing at network level gets the same retry toast.
		toast("网络错误，稍后重试！");
	}

	@Override
	public void onBackPressed() {
		// The reverse slide animation plays when leaving via Back.
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}
}
