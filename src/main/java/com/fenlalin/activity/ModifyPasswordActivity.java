/*
 * Changes the password. The old and new passwords are checked on the device, then sent with the
 * stored userId as JSON under "userInfo". The screen closes only when the reply's statusCode is
 * "0000"; the preferences are not changed.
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
import com.fenlalin.data.Constants;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

/** 修改密码界面  */
public class ModifyPasswordActivity extends BaseActivity{
	
	private SharedPreferences settings;
	private EditText oldPassword,newPassword;
	/**
	 * This annotation applies to onCreate below.
	 */
	@SuppressLint("InflateParams") 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    setContentView(R.layout.modify_password_layout);
	    initView();
	    
	    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
	    	setTranslucentStatus(true);
		}	
	    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	    tintManager.setStatusBarTintEnabled(true);
	    tintManager.setStatusBarTintResource(R.color.title_bar_color);//通知栏所需颜色
	}
	
	private void initView() {
		settings=getSharedPreferences("setting", MODE_PRIVATE);
		String titleStr="修改密码";
		TextView title=(TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText(titleStr);		
		oldPassword=(EditText) findViewById(R.id.oldPassword_et);
		newPassword=(EditText) findViewById(R.id.newPassword_et);
		
		Button done=(Button) findViewById(R.id.header_btn);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Both fields must be filled, and only the new password's length is checked: 6 to
				// 12 characters inclusive, so 5 or 13 characters gives the length toast.
				if(newPassword.length()>0&&oldPassword.length()>0){
					if(newPassword.length()>=6&&newPassword.length()<=12){
						JSONObject json=new JSONObject();
			 			json.put("newPassword", newPassword.getText().toString());
			 			json.put("userId", settings.getString("userId","") );
			 			// The old password goes under "userPassword", the key the login request
			 			// uses for the password.
			 			json.put("userPassword", oldPassword.getText().toString());
			 			HashMap<String, Object>params=new HashMap<String, Object>();
			 			params.put("userInfo", JSON.toJSONString(json));
			 			try {
							doTaskAsync(Constants.task.modifyPassword, Constants.api.modifyPassword, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						toast("密码长度应为6~12位");
					}
				}else{
					toast("密码不能为空");
				}
			}
		});	
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		case Constants.task.modifyPassword:
			try {
				// A reply that is not JSON is caught and shown as 消息错误; the screen stays open.
				JSONObject json=JSON.parseObject(message.trim());
				if(json.getString("statusCode").equals("0000")){					 
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
					toast("修改成功");
				}else{
					// Any other statusCode keeps the screen open with both fields as typed.
					toast("失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("消息错误");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}
}
