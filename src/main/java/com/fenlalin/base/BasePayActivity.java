/*
 * Runs the account recharge screen. On creation it requests the balance; a button click checks the
 * typed amount and sends a pay-order request; the reply's tn goes to the subclass's
 * doStartUnionPayPlugin. When the payment screen returns, onActivityResult posts the outcome with
 * the stored tn and orderId, and the payResult reply updates the shown balance. Replies arrive in
 * onTaskComplete keyed by task id, and tn, orderId and mLoadingDialog carry state between these
 * steps.
 */
package com.fenlalin.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.bean.OrderInfo;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public abstract class BasePayActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Passed unchanged as the mode argument of doStartUnionPayPlugin.
	 */
	private final String mMode = "00";

	/**
	 * Created only by the recharge click, so it stays null until the first order request.
	 */
	private ProgressDialog mLoadingDialog = null;
	private String tn;
	private String orderId;
	private SharedPreferences settings;
	private EditText money_et;
	private TextView money_tv;

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		// Every reply is parsed before the switch, so a message that is not JSON throws here,
		// before any case's try block.
		JSONObject json = JSON.parseObject(message.trim());
		switch (taskId) {
		case Constants.task.payOrder:
			try {
				// 解析报文
				if (json.getString("statusCode").equals("0000")) {
					tn = json.getString("tn");
					orderId = json.getString("orderId");
					if (tn != null) {
						doStartUnionPayPlugin(this, tn, mMode);
					} else {
						toast("网络连接失败,请重试!");
					}

					// payOrder is sent in this class only from the click handler, which creates
					// the dialog first, so the dialog is non-null on this path.
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				} else {
					toast(json.getString("statusInfo"));

					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Constants.task.payResult:
			// 解析报文
			if (json.getString("statusCode").equals("0000")) {
				// The new balance is read from the nested ecAcct object, unlike getAccount, whose
				// acctBal sits at the top level.
				JSONObject account = json.getJSONObject("ecAcct");
				toast("充值成功");
				money_tv.setText("当前余额为：" + account.getString("acctBal") + "元");
			}
			break;
		case Constants.task.getAccount:
			try {
				// 解析报文
				if (json.getString("statusCode").equals("0000")) {
					String account = json.getString("acctBal");
					money_tv.setText("当前余额为：" + account + "元");

				} else {
					toast("网络连接失败,请重试!");
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		toast("网络错误，稍后重试！");
	}

	/**
	 * 把一个int类型的ip地址转成string类型的ip地址 eg:16885952=192.168.1.1
	 * 
	 * @return string类型的ip地址
	 */
	public static String int2ip(int ipInt) {
		// The int's lowest byte is the first octet, which is how WifiInfo.getIpAddress returns it,
		// so 0x0101A8C0 gives 192, 168, 1, 1. Masking with 0xFF after each arithmetic shift keeps
		// every octet in 0..255 even when the int is negative.
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");// 取最低8位作为ip地址的第一段
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();

	}

	/**
	 * Prefers the mobile network: when it is connected, returns the first IPv4 address on any
	 * interface that is neither loopback nor link-local. Otherwise it reads the Wi-Fi address; a
	 * failure on that path returns an error text instead of an address. Null comes back when
	 * neither network gives an address. Only the Wi-Fi path uses the context argument.
	 */
	public String getLocalIpAddress(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network (none on a device without a mobile radio)
		NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;

		// Check if the Device was conntected to the netwoek
		if (mobile == NetworkInfo.State.CONNECTED) {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& !inetAddress.isLinkLocalAddress()
								&& inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A null Wi-Fi NetworkInfo makes this line throw, and the catch turns that into
				// the error text.
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					return int2ip(ipAddress);
				}
			} catch (Exception ex) {
				return " 获取IP出错\n" + ex.getMessage();
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);

		// A translucent status bar needs KitKat or later. The tint manager then paints the status
		// bar area in the title bar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);

		settings = AppUtil.getSharedPreferences(getBaseContext());

		//按钮
		Button btn0 = (Button) findViewById(R.id.btn0);
		btn0.setTag(0);
		btn0.setOnClickListener(mClickListener);
		//标题
		TextView headerTitle = (TextView) findViewById(cn.smssdk.R.id.header_title);
		headerTitle.setText("账户充值");
		//余额
		money_tv = (TextView) findViewById(R.id.balance);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The userId is JSON-encoded before sending, so abc goes out as the quoted string "abc",
		// and an unset id becomes "".
		params.put("userId", JSON.toJSONString(settings.getString("userId", "")));
		try {
			doTaskAsync(Constants.task.getAccount,
					Constants.api.getAccount, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//输入金额
		money_et = (EditText) findViewById(R.id.money_et);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// The request code is not checked, so any result carrying data is treated as a payment
		// result.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (!payResult.equalsIgnoreCase("success")) {
				// success,fail,cancel 分别代表支付成功，支付失败，支付取消
				if (payResult.equalsIgnoreCase("fail")) {
					toast("充值失败！");
				} else if (payResult.equalsIgnoreCase("cancel")) {
					toast("充值取消！");
				}
			}
			//异步通知
			HashMap<String, Object> orderMap = new HashMap<String, Object>();
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("tn", tn);
			result.put("orderId", orderId);
			result.put("userId", settings.getString("userId", ""));
			result.put("orderStatus", payResult);
			orderMap.put("paymentResultNotify", JSON.toJSONString(result));
			doTaskAsync(Constants.task.payResult,
					Constants.api.payResult, orderMap);
		}
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Empty input is rejected first. Text that is not a number, or is outside the int
				// range, makes parseInt throw; the catch below handles it with no toast. Any other
				// value up to 2000, such as 100, starts an order, while 2500 is refused.
				if(money_et.length()<=0){
					toast("请输入金额");
				}else if(Integer.parseInt(money_et.getText().toString())>2000){
					toast("每次充值最多为2000元");
				}else{
					mLoadingDialog = ProgressDialog.show(BasePayActivity.this,
							"", "正在努力加载中，请稍候...", true);
					HashMap<String, Object> orderMap = new HashMap<String, Object>();
					OrderInfo order = new OrderInfo();
					order.setUserId(settings.getString("userId", ""));
					order.setTxnAmt(money_et.getText().toString());// 金额
					// The customer IP may be null or an error text, because getLocalIpAddress can
					// return either.
					order.setCustomerIp(getLocalIpAddress(BasePayActivity.this));
					
					orderMap.put("orderInfo", JSON.toJSONString(order));
					doTaskAsync(Constants.task.payOrder,
							Constants.api.payOrder, orderMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public abstract void doStartUnionPayPlugin(Activity activity, String tn,
			String mode);

	public abstract void updateTextView(TextView tv);

	/**
	 * Status codes for the payment plugin check; startpay below always returns PLUGIN_VALID.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Its parameters are not read.
	 */
	int startpay(Activity act, String tn, int serverIdentifier) {
		return PLUGIN_VALID;
	}
}
