/*
 * First step of a transfer: the user enters the other party's account and picks one account type,
 * then the screen asks the server for that account's name. The two checkboxes clear each other so
 * at most one is checked, and the next button requires a non-empty account plus one checked type.
 * The lookup sends a User carrying only phone and actor, kept in the user field. onTaskComplete
 * then passes that actor, the returned name and the typed phone to TransferNextActivity.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class TransferActivity extends BaseActivity {

	private EditText otherAccount;
	private CheckBox driver_cb;
	private CheckBox stuffer_cb;
	/**
	 * Holds the lookup request; its actor is reused when the reply arrives.
	 */
	private User user;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_layout);

		initView();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	private void initView() {
		((TextView) findViewById(cn.smssdk.R.id.header_title)).setText("转账");
		
		otherAccount = (EditText) findViewById(R.id.otherAccount_et);
		driver_cb = (CheckBox) findViewById(R.id.driver);
		stuffer_cb = (CheckBox) findViewById(R.id.stuffer);
		
		// Checking one box unchecks the other, while unchecking does nothing. Both boxes can
		// therefore end up clear, which the next button rejects.
		driver_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (stuffer_cb.isChecked()) {
						stuffer_cb.setChecked(false);
					}
				}
			}
		});
		
		stuffer_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (driver_cb.isChecked()) {
						driver_cb.setChecked(false);
					}
				}
			}
		});
		
		Button next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (otherAccount.length() <= 0) {
					toast("请输入对方账户");
				} else {
					if (driver_cb.isChecked() || stuffer_cb.isChecked()) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						user = new User();
						user.setUserPhone(otherAccount.getText().toString());
						// Stuffer is tested first, but the listeners keep both boxes from being
						// checked together. Stuffer gives actor 2 and driver gives actor 1.
						if (stuffer_cb.isChecked()) {
							user.setActor(2);
						} else if (driver_cb.isChecked()) {
							user.setActor(1);
						}
						params.put("userInfo", JSON.toJSONString(user));
						try {
							// The reply arrives in onTaskComplete under
							// Constants.task.getUserName.
							doTaskAsync(Constants.task.getUserName, Constants.api.getUserName, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						toast("请选择账户类别");
					}
				}
				
			}
		});
	}
	
	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case Constants.task.getUserName:
				try {
					JSONObject json = JSON.parseObject(message.trim());
					if (json.getString("statusCode").equals("0000")) {				// 操作成功
						String userName = json.getString("userName");
						Bundle bun = new Bundle();
						bun.putInt("actor", user.getActor());
						bun.putString("userName", userName);
						// The phone is taken from the input field as it reads when the reply
						// arrives, not from the user object.
						bun.putString("userPhone", otherAccount.getText().toString());
						forward(TransferNextActivity.class, bun);
					} else {
						// A non-"0000" status shows the server's statusInfo. Parse errors in the
						// catch are only printed, without a toast.
						toast(json.getString("statusInfo"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

			default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}

}
