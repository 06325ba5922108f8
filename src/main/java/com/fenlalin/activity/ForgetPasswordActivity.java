/*
 * Resets the password for the phone number passed in the "phone" intent extra. The submit handler
 * checks that both fields are filled, that they match, and that the password is 6 to 12 characters
 * long. It then sends a User holding the phone, the new password and actor 1, as JSON under
 * "userInfo", through doTaskAsync. onTaskComplete closes the screen on status "0000" and otherwise
 * shows the server's statusInfo.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.os.Build;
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

public class ForgetPasswordActivity extends BaseActivity {
	private Button btn_submit = null;
	private EditText edt_pwd;
	private EditText edt_repwd;
	private View parentView;
	private User user;
	private TextView title;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so layout params on the XML root are not applied; the lint
		// warning for this is suppressed above.
		parentView = getLayoutInflater().inflate(R.layout.forget_password_page,
				null);
		setContentView(parentView);
		init();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	protected void init() {
		edt_repwd = (EditText) findViewById(R.id.ui_repassword_et);
		edt_pwd = (EditText) findViewById(R.id.ui_password_et);
		btn_submit = (Button) findViewById(R.id.register_btn);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: empty fields, then mismatch, then length. For
				// example, "abc" typed twice passes the match test and then fails the length test
				// with 3 characters.
				if (edt_repwd.length() > 0 && edt_pwd.length() > 0) {
					if (!edt_pwd.getText().toString().equals(edt_repwd.getText().toString())) {
						toast("两次输入的密码不一致");
					} else if (edt_pwd.length() >= 6 && edt_pwd.length() <= 12) {
						user = new User();
						// getExtras() returns null when the intent carries no extras, so the
						// starting intent must include "phone".
						user.setUserPhone(getIntent().getExtras().getString("phone"));
						user.setUserPassword(edt_pwd.getText()
								.toString());
						user.setActor(1);
						HashMap<String, Object> reg = new HashMap<String, Object>();
						reg.put("userInfo", JSON.toJSONString(user));
						try {
							doTaskAsync(Constants.task.resetUserPassword,
									Constants.api.resetUserPassword, reg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						toast("密码长度应为6~12位");
					}
				} else {
					toast("不能为空");
				}
			}
		});
		title = (TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText("重置密码");
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		JSONObject json = null;
		switch (taskId) {
		case Constants.task.resetUserPassword:
			try {
				json = JSON.parseObject(message.trim());
				// A response without a statusCode throws here and is only logged, with no message
				// to the user.
				if (json.getString("statusCode").equals("0000")) {
					toast("修改成功");
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
							cn.smssdk.R.anim.slide_out_right);
				}else
				  toast(json.getString("statusInfo"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		// Network failure leaves the form filled in, so the user can submit again.
		toast("网络错误，稍后重试！");
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}
}
