/*
 * Second step of a transfer: it shows the recipient passed from TransferActivity and sends the
 * entered amount. The name, phone and actor come from the Intent extras. The request JSON adds the
 * amount as typed and the sender's userId from shared preferences. On a "0000" reply the screen
 * closes with a slide animation and a success toast.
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
import com.fenlalin.utils.AppUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

public class TransferNextActivity extends BaseActivity {
	private TextView name_tv;
	private TextView phone_tv;
	private EditText moneyNum_et;		
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_next_layout);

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
		
		name_tv = (TextView) findViewById(R.id.other_user_name);
		String name = getIntent().getExtras().getString("userName");
		// Masks the first character, so "abc" becomes "*bc" and a one-character name becomes just
		// "*". A null or empty name shows nothing.
		name_tv.setText(name != null && name.length() > 0 ? "*" + name.substring(1) : "");
		
		phone_tv = (TextView) findViewById(R.id.other_user_phone);
		phone_tv.setText(getIntent().getExtras().getString("userPhone"));
		
		moneyNum_et = (EditText) findViewById(R.id.money_num_et);
		
		Button next = (Button) findViewById(R.id.suer_trans);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only emptiness is checked, with no numeric or range check. txnAmt is sent as the
				// raw text string.
				if (moneyNum_et.length() > 0) {
					SharedPreferences settings = AppUtil.getSharedPreferences(getBaseContext());
					JSONObject json = new JSONObject();
					// Bundle.getInt yields 0 if the "actor" extra is missing.
					json.put("actor", getIntent().getExtras().getInt("actor"));
					json.put("userPhone", getIntent().getExtras().getString("userPhone"));
					json.put("txnAmt", moneyNum_et.getText().toString());
					// userId falls back to an empty string when the preferences have none.
					json.put("userId", settings.getString("userId", ""));
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The fastjson object is serialized into a single string under
					// "transferAccountInfo".
					params.put("transferAccountInfo", JSON.toJSONString(json));
					
					try {
						doTaskAsync(Constants.task.transfer, Constants.api.transfer, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					toast("请输入转账金额");
				}
			}
		});
	}
	
	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
			case Constants.task.transfer:
				try {
					JSONObject json = JSON.parseObject(message.trim());
					if (json.getString("statusCode").equals("0000")) {				// 操作成功
						// On success the screen closes with the same slide animation used for
						// back.
						finish();
						overridePendingTransition(cn.smssdk.R.anim.slide_in_left, cn.smssdk.R.anim.slide_out_right);
						toast("转账成功");
					} else {
						// Failures show the server's statusInfo. Parse errors in the catch are
						// only printed.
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
