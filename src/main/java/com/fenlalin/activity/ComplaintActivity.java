/*
 * Lets the user file a complaint about an order, which arrives as a PublishMessage in the "order"
 * intent extra. The phone field is prefilled from the order and the user types a reason. Submit
 * opens a confirmation dialog, and the JSON complaint is built and sent through doTaskAsync only
 * when the user confirms. The submit button stays disabled while the request is in flight and is
 * re-enabled in onTaskComplete or onNetworkError. Status "0000" closes the screen; status "3501"
 * shows a no-repeat message.
 */
package com.fenlalin.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.bean.PublishMessage;
import com.fenlalin.data.Constants;
import com.fenlalin.utils.AppUtil;
import com.fenlalin.view.CustomDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

public class ComplaintActivity extends BaseActivity {
	private Button btn_cancel;
	private Button btn_submit;
	private EditText edt_reason;
	private TextView tv_number;
	private TextView title;
	private SharedPreferences settings;
	private CheckBox stuffCheckBox;
	private PublishMessage message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_page);
		// initView reads this object without a null check, so the starting intent must carry the
		// "order" extra.
		message = (PublishMessage) getIntent()
				.getSerializableExtra("order");
		settings = AppUtil.getSharedPreferences(getBaseContext());
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initView() {
		tv_number = (TextView) findViewById(R.id.com_num);
		// Prefers the order's user phone and falls back to its placeholder. If both are null or
		// empty, the text from the layout stays.
		if(message.getUserPhone()!=null && message.getUserPhone().length()>0)
			   this.tv_number.setText(message.getUserPhone());
		else if(message.getPlaceholder()!=null && message.getPlaceholder().length()>0)
			this.tv_number.setText(message.getPlaceholder());
		edt_reason = (EditText) findViewById(R.id.com_rea);
		btn_submit = (Button) findViewById(R.id.com_sub);
		btn_cancel = (Button) findViewById(R.id.com_can);
		stuffCheckBox = (CheckBox)findViewById(R.id.comStuff);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EditText.length() counts every character, so a reason made only of spaces passes
				// this check.
				if (edt_reason.length() > 0) {
					 showSureDialog();
				} else {
					toast("请输入申请理由");
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComplaintActivity.this.finish();
				ComplaintActivity.this.overridePendingTransition(
						cn.smssdk.R.anim.slide_in_left,
						cn.smssdk.R.anim.slide_out_right);
			}
		});
		title = (TextView) findViewById(cn.smssdk.R.id.header_title);
		title.setText(R.string.complain);
	}
	
	private void showSureDialog(){
		CustomDialog alertDialog = new CustomDialog.Builder(ComplaintActivity.this).setTitle(R.string.sureCom)
				.setMessage("请确保申请理由描述清楚")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Disabled before sending so that repeated confirmations cannot queue
						// duplicate requests.
						btn_submit.setEnabled(false);
						JSONObject json = new JSONObject();
						// A checked box sends complaintStatus 2, otherwise 1. actor is always 2
						// from this screen.
						if(stuffCheckBox.isChecked()){
						   json.put("complaintStatus", 2);
						}else{
						   json.put("complaintStatus", 1);
						}
					    json.put("publishId", message.getPublishId());
					    // Sends an empty string if no userId has been stored.
					    json.put("complainantId", settings.getString("userId", ""));
					    json.put("userPhone",ComplaintActivity.this.tv_number.getText().toString());
					    json.put("actor",2);
						json.put("reason", edt_reason.getText().toString());
						HashMap<String, Object> comp = new HashMap<String, Object>();
						// The server receives the whole complaint as one JSON string under the
						// single parameter complaintInfo.
						comp.put("complaintInfo", JSON.toJSONString(json));
						try {
							doTaskAsync(Constants.task.complaint, Constants.api.complaint, comp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public void onTaskComplete(int taskId, String message) {
		super.onTaskComplete(taskId, message);
		JSONObject json = null;
		switch (taskId) {
		case Constants.task.complaint:
			// Re-enabled before parsing, so the button is usable again even if the response cannot
			// be parsed.
			btn_submit.setEnabled(true);
			try {
				json = JSON.parseObject(message.trim());
				// Any status other than these two leaves the screen open with no message. A
				// response without a statusCode throws here and is only logged.
				if (json.getString("statusCode").equals("0000")) {
					toast("申请成功，稍后客服人员会与您联系！");
					finish();
					overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
							cn.smssdk.R.anim.slide_out_right);
				}else
				  if (json.getString("statusCode").equals("3501")) {
					 toast("不能重复申请退款");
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
		// Network failure also re-enables submit, so the user can retry the same complaint.
		btn_submit.setEnabled(true);
		toast("网络错误，稍后重试！");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(cn.smssdk.R.anim.slide_in_left,
				cn.smssdk.R.anim.slide_out_right);
	}
}
