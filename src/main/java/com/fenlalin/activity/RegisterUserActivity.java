/*
 * Registration screen that takes a name and password for the phone number passed in the Intent,
 * checking only that the password is non-empty before sending. The click handler builds a User
 * with actor 1, serializes it to JSON under "userInfo", and starts the registration task.
 * onTaskComplete reads the same user field back, so it relies on that click having happened in
 * this instance. A "0000" status stores the phone, name, returned userId and a logged-in flag in
 * the "setting" preferences, reports push and location data when a push channel id exists, and
 * forwards to truck registration.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.User;
import com.fenlalin.data.Constants;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

public class RegisterUserActivity extends BaseActivity {

	private View parentView;
	private EditText user_name;
	private EditText edt_pwd;
	private SharedPreferences settings;
	private Button btn_register = null;
	protected boolean showLoadBar = false;
	private TextView title;
	/**
	 * Built on click and read again when the reply arrives.
	 */
	private User user;
	
	/** 
	 * Called when the activity is first created. 
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.register_user_page, null);
		setContentView(parentView);
		
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		init();
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
			 setTranslucentStatus(true); 
			 }
		 SystemBarTintManager tintManager = new SystemBarTintManager(this); 
		 tintManager.setStatusBarTintEnabled(true); 
		 tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	protected void init() {		
		user_name = (EditText) findViewById(R.id.ui_name_input);
		edt_pwd = (EditText) findViewById(R.id.ui_password_input);
		btn_register = (Button) findViewById(R.id.register_btn);
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 暂无校验用户名规则
				 */
				if (edt_pwd.length() <= 0) {
					toast("密码不能为空");
				} else {
					// Only the password is required. An empty name is sent as an empty string, and
					// there is no length or agreement check.
					try {
						user = new User();
						user.setUserName(user_name.getText().toString());
						// Needs the "phone" extra from the starting Intent. Any exception while
						// building or sending lands in the catch below and is only printed, with
						// no message to the user.
						user.setUserPhone(getIntent().getExtras().getString("phone"));
						user.setUserPassword(edt_pwd.getText().toString());
						user.setActor(1);
						
						HashMap<String, Object> reg = new HashMap<String, Object>();
						reg.put("userInfo", JSON.toJSONString(user));
						
						doTaskAsync(Constants.task.registerUser, Constants.api.registerUser, reg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		title = (TextView)findViewById(cn.smssdk.R.id.header_title);
		title.setText("注册账户");
	}
	
	/**
	 * A reply without statusCode makes equals throw, and the catch turns that into the generic
	 * error toast, as it does for unparsable text.
	 */
	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case Constants.task.registerUser:		// 注册用户信息
				try {
					JSONObject json = JSON.parseObject(message.trim());
					if (json.getString("statusCode").equals("0000")) {				// 操作成功
						String userId = json.getString("userId");
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("userPhone", user.getUserPhone());
						editor.putString("userName", user.getUserName());
						editor.putString("userId", userId);
						editor.putString("userAccount", "0");
						editor.putBoolean("isLogin", true);
						// commit writes synchronously, and the upload below reads userId back from
						// these preferences.
						editor.commit();
						/**
						 * 上报地图数据
						 */
						if (settings.getString("pushChannelId", "").length() > 0) {
							// This whole block is skipped when no push channel id is stored.
							HashMap<String, Object> upload = new HashMap<String, Object>();
							
							upload.put("userId", settings.getString("userId", ""));
							upload.put("actor", 1);
							upload.put("deviceType", 1);
							upload.put("onlineState", 2);
							upload.put("pushUserId", settings.getString("pushUserId", ""));
							upload.put("pushChannelId", settings.getString("pushChannelId", ""));
							// Both coordinate keys must exist. Their string values are parsed to
							// doubles and sent in longitude, latitude order.
							if (settings.contains("longitude") && settings.contains("latitude"))		// 尚未定位时不带坐标
								upload.put("coordinate", new double[] {Double.parseDouble(settings.getString("longitude", "")), 
																Double.parseDouble(settings.getString("latitude", ""))});
							
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("locationInfo", JSON.toJSONString(upload));
							try {
								// The reply to the upload reaches the default case and is not
								// examined.
								doTaskAsync(Constants.task.uploadLocation, Constants.api.uploadLocation, params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Forwarding happens even when no upload was made.
						forward(RegisterTruckActivity.class);		// 注册用户信息成功后并进入注册卡车信息页面
					} else {
						toast(json.getString("statusInfo"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("消息错误");
				}
			break;

			default:
			break;
		}
	}
	
	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		toast("网络错误，稍后重试！");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}
	
}
