/*
 * Shows a bundled HTML page chosen by the from extra, which picks both the title and the asset
 * file.
 */
package com.fenlalin.activity;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.base.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 显示本地网页：服务许可协议（from=service）或帮助（from=help）
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.title_bar_color);

		// Only the exact value service gets the agreement title; any other value, including none,
		// gets the help title.
		String from = getIntent().getStringExtra("from");
		((TextView) findViewById(R.id.header_title)).setText("service".equals(from) ? "服务许可协议" : "帮助");
		WebView webView = (WebView) findViewById(R.id.content_webview);
		// The extra is the asset's base name, so from=help loads help.html from the app's assets.
		webView.loadUrl("file:///android_asset/" + from + ".html");
	}
}
