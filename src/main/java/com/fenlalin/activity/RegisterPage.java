/*
 * Runs phone verification in a full-screen dialog rather than an activity. show registers the SMS
 * result handler and shows the phone page. A valid number requests a code and swaps in the code
 * page, and submitting the code leads SMSSDK to call smsHandler. On success smsHandler closes the
 * dialog and passes phone and country to the caller's callback. Dismissing the dialog in any way
 * unregisters the handler, so each show pairs one register with one unregister.
 */
package com.fenlalin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.example.findwork.R;

import java.util.HashMap;

/**
 * 短信验证注册页面：先输入手机号，再输入验证码
 */
public class RegisterPage {
	/** 国家代码 */
	private static final String COUNTRY = "86";

	private final String title;
	private EventHandler callback;
	private Dialog dialog;
	private Context context;
	/**
	 * Set when a number passes the check, then reused on the code page and in the success result.
	 */
	private String phone;

	/** 短信验证结果 */
	private final EventHandler smsHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			// The code request also reports here, but only the result of submitting a code is
			// acted on.
			if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				return;
			}
			if (result == SMSSDK.RESULT_COMPLETE) {
				// Dismissed before the callback, so the handler is already unregistered when the
				// caller continues.
				dialog.dismiss();
				if (callback != null) {
					HashMap<String, Object> phoneMap = new HashMap<String, Object>();
					phoneMap.put("phone", phone);
					phoneMap.put("country", COUNTRY);
					callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, phoneMap);
				}
			} else {
				toast("验证码错误");
			}
		}
	};

	public RegisterPage() {
		this("注册");
	}

	protected RegisterPage(String title) {
		this.title = title;
	}

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		// Kept for toast, so toasts work only after show has run.
		this.context = context;
		dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				SMSSDK.unregisterEventHandler(smsHandler);
			}
		});
		SMSSDK.registerEventHandler(smsHandler);
		showPhonePage();
		dialog.show();
	}

	/** 输入手机号页面 */
	private void showPhonePage() {
		dialog.setContentView(R.layout.smssdk_regist_page);
		((TextView) dialog.findViewById(R.id.header_title)).setText(title);
		final EditText et_phone = (EditText) dialog.findViewById(R.id.et_write_phone);
		dialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = et_phone.getText().toString().trim();
				// Exactly eleven digits: 12345678901 passes, while a ten-digit number or one with
				// a plus sign fails.
				if (!input.matches("\\d{11}")) {
					toast("请输入正确的手机号码");
					return;
				}
				phone = input;
				SMSSDK.getVerificationCode(COUNTRY, phone);
				showCodePage();
			}
		});
	}

	/** 输入验证码页面 */
	private void showCodePage() {
		dialog.setContentView(R.layout.smssdk_input_identify_num_page);
		((TextView) dialog.findViewById(R.id.header_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_phone)).setText(phone);
		final EditText et_code = (EditText) dialog.findViewById(R.id.et_put_identify);
		dialog.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				if (code.length() == 0) {
					toast("请输入验证码");
					return;
				}
				SMSSDK.submitVerificationCode(COUNTRY, phone, code);
			}
		});
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
