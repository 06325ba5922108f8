/*
 * Collects a name and password for the phone number passed in the launching Intent, validates
 * them, and sends a registration request carrying a User serialized to JSON. The click handler
 * builds the User and starts the async task, and onTaskComplete later reads that same user field,
 * so the reply handler depends on the click having run first in this instance. On a "0000" status
 * the reply handler stores the login state in the "setting" preferences, reports push and location
 * data when a push channel id exists, and forwards to truck registration. The password field's
 * text watcher keeps the register button enabled only while the password is non-empty.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity implements TextWatcher{

	private View parentView;
	private EditText user_name;
	private EditText edt_pwd;
	private SharedPreferences settings;
	private Button btn_register = null;
	private Button btn_service = null;
	protected boolean showLoadBar = false;
	private TextView title;
	private CheckBox isRead;
	/**
	 * Set just before the request is sent, then read again in onTaskComplete to store the phone
	 * and name locally.
	 */
	private User user;
	/** 
	 * Called when the activity is first created. 
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.register_page, null);
		setContentView(parentView);
		// The same preference file that onTaskComplete writes the login state into and reads the
		// push and location keys from.
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		init();
		 // The translucent status bar is applied only on KITKAT and later; the tint manager then
		 // colors the status bar area with title_bar_color.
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
		// The activity itself is the watcher, so onTextChanged toggles btn_register from the
		// password text alone.
		edt_pwd.addTextChangedListener(this);
		isRead = (CheckBox) findViewById(R.id.read);
		// The agreement box starts checked, so the agreement check on click fails only after the
		// user unchecks it.
		isRead.setChecked(true);
		
		btn_register = (Button) findViewById(R.id.register_btn);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				// Checks run in this order: an empty name or password, then a password length of 6
				// to 12 inclusive (5 characters is rejected, 12 is accepted), then the agreement
				// box. A request is sent only when all three pass, and the keyboard is hidden on
				// every click either way.
				imm.hideSoftInputFromWindow(edt_pwd.getWindowToken(), 0);		// 强制隐藏键盘
				/**
				 * 暂无校验用户名规则
				 * 密码长度应为6~12位
				 */
				if (user_name.length() <= 0 || edt_pwd.length() <= 0) {
					toast("用户名或密码不能为空");
				} else if (edt_pwd.length() < 6 || edt_pwd.length() > 12) {
					toast("密码长度应为6~12位");
				} else {
					if (!isRead.isChecked()) {		//未勾选阅读协议
						toast("请阅读并同意服务许可协议");
					} else {
						
						user = new User();
						user.setUserName(user_name.getText().toString());
						// The phone number must arrive as the "phone" extra from the screen that
						// started this one.
						user.setUserPhone(getIntent().getExtras().getString("phone"));
						user.setUserPassword(edt_pwd.getText().toString());
						user.setActor(1);
						
						HashMap<String, Object> reg = new HashMap<String, Object>();
						// The whole User goes as one JSON string under the "userInfo" key rather
						// than as separate fields.
						reg.put("userInfo", JSON.toJSONString(user));
						
						try {
							// The reply comes back through onTaskComplete under
							// Constants.task.registerUser; an exception while starting the task is
							// only printed.
							doTaskAsync(Constants.task.registerUser, Constants.api.registerUser, reg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		// Opens WebViewActivity with "from" set to "service".
		btn_service = (Button) findViewById(R.id.software);
		btn_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Bundle bun = new Bundle();
				bun.putString("from", "service");
				overlay(WebViewActivity.class, bun);
			}
		});
		
		title = (TextView)findViewById(cn.smssdk.R.id.header_title);
		title.setText("用户注册");
	}

	/**
	 * Handles only the registration reply. A non-"0000" status shows the server's statusInfo. A
	 * reply without statusCode makes equals throw, and a reply that cannot be parsed also throws;
	 * both cases end in the catch with the generic message toast.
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
						// These values are written before the upload, which reads userId back from
						// the preferences instead of using the local variable. commit writes
						// synchronously.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("userPhone", user.getUserPhone());
						editor.putString("userName", user.getUserName());
						editor.putString("userId", userId);
						editor.putString("userAccount", "0");
						editor.putBoolean("isLogin", true);
						editor.putBoolean("isRegistTruck", false);
						editor.commit();
						/**
						 * 上报地图数据
						 */
						if (settings.getString("pushChannelId", "").length() > 0) {
							// Runs only when a non-empty push channel id has been saved; otherwise
							// the code goes straight on to the next page.
							HashMap<String, Object> upload = new HashMap<String, Object>();
							
							upload.put("userId", settings.getString("userId", ""));
							upload.put("actor", 1);
							upload.put("deviceType", 1);
							upload.put("onlineState", 2);
							upload.put("pushUserId", settings.getString("pushUserId", ""));
							upload.put("pushChannelId", settings.getString("pushChannelId", ""));
							// Coordinates are added only when both keys exist. They are stored as
							// strings and sent as a two-element array in longitude, latitude
							// order.
							if (settings.contains("longitude") && settings.contains("latitude"))		// 尚未定位时不带坐标
								upload.put("coordinate", new double[] {Double.parseDouble(settings.getString("longitude", "")), 
																Double.parseDouble(settings.getString("latitude", ""))});
							
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("locationInfo", JSON.toJSONString(upload));
							try {
								// The reply to this second task falls into the default branch, so
								// its result is not examined.
								doTaskAsync(Constants.task.uploadLocation, Constants.api.uploadLocation, params);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Forwarding happens whether or not the upload was attempted.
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
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// After the inherited back handling, the default transition is replaced by a slide-in-left
		// and slide-out-right animation.
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the password field is watched. Typing one character enables the button and clearing
		// the field disables it. The name is checked only on click.
		if(s.length() > 0){
			btn_register.setEnabled(true);
		} else{
			btn_register.setEnabled(false);
		}
	}
	
}
