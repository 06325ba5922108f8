/*
 * Shows the login form each time the screen resumes, unless the "setting" preferences already hold
 * isLogin, in which case the screen closes. Login sends the phone and password as JSON under
 * "userInfo" through doTaskAsync, and the reply comes back through onTaskComplete. A "0000" reply
 * stores the user, range and optional vehicle data in the preferences and starts a location upload
 * when a push channel is saved. The screen then closes. The register and forgot-password links
 * show verification pages whose completion callbacks open the next screen with the confirmed phone
 * number.
 */
package com.fenlalin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.User;
import com.fenlalin.bean.VehicleInfo;
import com.fenlalin.data.Constants;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

/**用户登录界面*/

public class LoginActivity extends BaseActivity {
	
	private Button btn_login,btn_register;
	private EditText edt_username,edt_pwd;
	/**
	 * Shared "setting" preferences, which the modify screens also read; they hold login state,
	 * user and vehicle fields and the saved location.
	 */
	private SharedPreferences settings;
	private TextView title;
	
	protected boolean showLoadBar=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		// Opened in onCreate so it is set before onResume reads isLogin.
		settings=getSharedPreferences("setting", MODE_PRIVATE);
		
		// The translucent status bar is only requested from KitKat on; the tint manager then
		// colours the bar behind it.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
	    	setTranslucentStatus(true);
		}	
	    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
	    tintManager.setStatusBarTintResource(R.color.title_bar_color);//通知栏所需颜色
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume while logged out, so views are looked up and listeners
		// attached again each time.
		if (settings.getBoolean("isLogin", false)) {
			finish();
		}else{
			initView();
		}	
	}

	protected void initView() {
		
		edt_username=(EditText) findViewById(R.id.ui_username_input);
		edt_pwd=(EditText) findViewById(R.id.ui_password_input);
		
		btn_login=(Button) findViewById(R.id.ui_login_btn);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTaskLogin();
			}
		});
			
		// The shared header button serves as the register entry on this screen.
		btn_register=(Button) findViewById(R.id.header_btn);
		btn_register.setText("注册");
		btn_register.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {		
				RegisterPage registerPage = new RegisterPage();
				registerPage.setRegisterCallback(new EventHandler() {
					public void afterEvent(int event, int result, Object data) {
						// Only a completed result moves on; data is cast to a map and its "phone"
						// entry is forwarded, and other results are ignored.
						if (result == SMSSDK.RESULT_COMPLETE) {// 操作完成
							@SuppressWarnings("unchecked")
							HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
							String phone = (String) phoneMap.get("phone");
							Bundle bundle=new Bundle();
							bundle.putString("phone", phone);
							overlay(RegisterActivity.class, bundle);
						}
					}
				});
				// 显示注册页面
				registerPage.show(LoginActivity.this);
			}
		});
		TextView forget=(TextView) findViewById(R.id.ui_forget);
		forget.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ForgetPasswordPage forgetPage = new ForgetPasswordPage();
				forgetPage.setRegisterCallback(new EventHandler() {
					public void afterEvent(int event, int result, Object data) {
						if (result == SMSSDK.RESULT_COMPLETE) {// 操作完成
							@SuppressWarnings("unchecked")
							HashMap<String,Object> phoneMap = (HashMap<String, Object>) data;
							String phone = (String) phoneMap.get("phone");
							Bundle bundle=new Bundle();
							bundle.putString("phone", phone);
							overlay(ForgetPasswordActivity.class, bundle);
						}
					}
				});
				// 显示忘记密码页面
				forgetPage.show(LoginActivity.this);
			}
		});
		
		// The title view id comes from the SMS SDK's resources, not the app's own R.
		title=(TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText("用户登录");
		
	}

	/**
	 * Only non-empty phone and password fields are sent; the reply is matched by the login task id
	 * in onTaskComplete.
	 */
	private void doTaskLogin() {
		if(edt_username.length()>0&&edt_pwd.length()>0){
			User user=new User();
			// Actor 1 is the same value the location upload below sends as "actor".
			user.setActor(1);
			user.setUserPhone(edt_username.getText().toString());
			user.setUserPassword(edt_pwd.getText().toString());
			HashMap<String, Object>login=new HashMap<String, Object>();
			login.put("userInfo", JSON.toJSONString(user));
			try {
				// A failure to start the request is only printed; the user sees no message.
				doTaskAsync(Constants.task.login, Constants.api.login, login);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			toast("用户名或密码不能为空！");
		}			
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case Constants.task.login:
			try {
				// Any failure here, such as a non-JSON message or a missing statusCode, is caught
				// below and shown as 消息错误.
				JSONObject json = JSON.parseObject(message.trim());
				// Any status other than "0000" is reported as a wrong phone or password.
				if (json.getString("statusCode").equals("0000")) {
					String distance=json.getString("distance");
					User user=json.getObject("userInfo", User.class);
					VehicleInfo veh=json.getObject("vehicleInfo", VehicleInfo.class);
					SharedPreferences.Editor ed=settings.edit();
					// The previous "range" value is kept when the reply has no distance.
					if(distance!=null) ed.putString("range", distance);
					ed.putString("userPhone", user.getUserPhone());
					ed.putString("userName", user.getUserName());
					ed.putString("userId", user.getUserId());
					ed.putBoolean("isLogin",true );
					// isRegistTruck records whether the reply carried vehicle data, so a later
					// login without it clears the flag.
					if(veh!=null){//保存车辆信息
						ed.putString("truckId", veh.getVehicleId());
						ed.putString("truckLicense", veh.getVehiclePlateNo());
						ed.putString("truckType", veh.getVehicleType());
						ed.putString("truckLength", veh.getVehicleSize());
						ed.putString("truckLoad", veh.getVehicleLoad());
						ed.putBoolean("isRegistTruck", true);
					}else{
						ed.putBoolean("isRegistTruck", false);
					}
					// commit writes synchronously, so the getString calls below read the userId
					// just stored.
					ed.commit();
					//定位上传
					if(settings.getString("pushChannelId", "").length()>0){//已有推送通道时才上传
						HashMap<String, Object> upload=new HashMap<String, Object>();
						upload.put("userId", settings.getString("userId", ""));
						upload.put("actor",1);
						upload.put("deviceType", 1);
						upload.put("onlineState", 2);
						// Read again from the reply, so this can be null even though "range" was
						// skipped above.
						upload.put("distance", json.getString("distance"));
						upload.put("pushUserId", settings.getString("pushUserId", ""));
						upload.put("pushChannelId", settings.getString("pushChannelId", ""));
						// Longitude comes first, then latitude; before the first fix no coordinate
						// is sent.
						if(settings.contains("longitude")&&settings.contains("latitude"))
						upload.put("coordinate", new double[]{Double.parseDouble(settings.getString("longitude", "")),Double.parseDouble(settings.getString("latitude", ""))});
						HashMap<String, Object> params=new HashMap<String, Object>();
		     		 	params.put("locationInfo", JSON.toJSONString(upload));
		     		 	try {
		     		 		// This reply also reaches onTaskComplete, but only the login case is
		     		 		// handled here, so it goes no further than the base class.
		     		 		doTaskAsync(Constants.task.uploadLocation, Constants.api.uploadLocation, params);
		     		 	} catch (Exception e) {
		     		 		e.printStackTrace();
		     		 	}
					}
					// The screen closes right after starting the upload without waiting for its
					// reply.
					finish();
				} else {
					toast("用户名或密码错误");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("消息错误");
			}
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
