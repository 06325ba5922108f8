/*
 * Shows the signed-in user's phone and name from the "setting" preferences and offers password
 * change, name editing and logout. init runs in onResume rather than onCreate, so the labels are
 * re-read each time the screen returns to the front. A name written to the preferences while
 * another screen was on top therefore shows up on return.
 */
package com.fenlalin.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class UserInfoActivity extends BaseActivity {

	private View parentView;
	private SharedPreferences settings;
	private Button btn_logout = null;
	protected boolean showLoadBar = false;
	private TextView title;
	private TextView tv_userPhone;
	private TextView tv_userName;
	private TextView tv_modifyPas;
	
	/** 
	 * Called when the activity is first created. 
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.user_info_layout, null);
		setContentView(parentView);
		// Must be set before onResume, which calls init and reads these preferences.
		settings = getSharedPreferences("setting", MODE_PRIVATE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-finds views and re-attaches listeners on every resume. Each view holds one click
		// listener, so the listeners are replaced, not stacked.
		init();
	}
	
	protected void init() {
		tv_userPhone = (TextView) findViewById(R.id.phone_num);
		tv_userPhone.setText(settings.getString("userPhone", ""));
		
		tv_userName = (TextView) findViewById(R.id.name_str);
		tv_userName.setText(settings.getString("userName", ""));
		tv_modifyPas = (TextView) findViewById(R.id.password_tv);
		tv_modifyPas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				overlay(ModifyPasswordActivity.class);
			}
		});
		tv_userName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Bundle bun = new Bundle();
				// Passes "title" set to the name label to ModifyInfoActivity.
				bun.putString("title", "姓名");
				overlay(ModifyInfoActivity.class, bun);
			}
		});
		
		btn_logout = (Button) findViewById(R.id.logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Logout only clears isLogin; the stored phone, name and userId remain in the
					// preferences.
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isLogin", false);
					editor.commit();
					finish();
					// Closes with the same slide animation as the back button.
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
			}
		});
		
		title = (TextView)findViewById(cn.smssdk.R.id.header_title);
		title.setText("个人信息");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
	}
	
}
