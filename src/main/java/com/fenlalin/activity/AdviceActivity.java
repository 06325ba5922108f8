/*
 * Sends the text typed into the feedback box as an email. The click handler rejects empty input,
 * sendMail runs on a new worker thread, and the result is posted back through a main-looper
 * Handler, which shows a toast and closes the page on success. Sender, recipient and SMTP login
 * all come from PassAuthenticator, and the server settings come from system properties.
 */
package com.fenlalin.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.fenlalin.utils.PassAuthenticator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 意见反馈：以邮件发送用户的建议
 */
public class AdviceActivity extends BaseActivity {
	private EditText advice_et;
	/**
	 * Bound to the main looper so that results from the worker thread can touch views and call
	 * finish.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);

		((TextView) findViewById(R.id.header_title)).setText("意见反馈");
		advice_et = (EditText) findViewById(R.id.advice_et);
		findViewById(R.id.advice_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and never reaches
				// sendMail.
				final String advice = advice_et.getText().toString().trim();
				if (advice.length() == 0) {
					toast("请输入您的建议");
					return;
				}
				// Mail goes out over the network, which Android refuses to do on the main thread.
				new Thread() {
					public void run() {
						final boolean sent = sendMail(advice);
						// 回到主线程
						handler.post(new Runnable() {
							public void run() {
								if (sent) {
									toast("发送成功");
									// Closes only on success, so the typed text stays for a retry.
									finish();
								} else {
									toast("发送失败，请稍后重试");
								}
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * 发送邮件；服务器地址和端口取 mail.smtp.host / mail.smtp.port 设置
	 */
	private boolean sendMail(String advice) {
		try {
			Properties props = new Properties();
			props.putAll(System.getProperties());
			props.put("mail.smtp.auth", "true");
			PassAuthenticator authenticator = new PassAuthenticator();
			// The authenticator's user name is both sender and recipient, so the feedback lands in
			// the same mailbox that logs in.
			String address = authenticator.getPasswordAuthentication().getUserName();
			Session session = Session.getInstance(props, authenticator);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(address));
			msg.setRecipient(Message.RecipientType.TO, new InternetAddress(address));
			msg.setSubject("司机建议", "UTF-8");
			msg.setText(advice, "UTF-8");
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			// Any exception while building or sending gives false, which shows the retry toast.
			e.printStackTrace();
			return false;
		}
	}
}
