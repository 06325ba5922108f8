/*
 * Gives every screen shared helpers: form posting through TaskWorker with a load bar, toasts from
 * any thread, a translucent status bar, and navigation that either keeps or closes the current
 * page. Results of doTaskAsync come back through BaseHandler, and subclasses override the empty
 * onTaskComplete and onNetworkError hooks to act on them.
 */
package com.fenlalin.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 所有页面的基类：后台请求、加载框、提示与页面跳转
 */
public class BaseActivity extends FragmentActivity {

	private final BaseHandler taskHandler = new BaseHandler(this);
	private ProgressDialog loadBar;

	/**
	 * 异步提交表单到 Constants.SERVER_URL + url，结果回到 onTaskComplete / onNetworkError
	 */
	public void doTaskAsync(int taskId, String url, HashMap<String, Object> params) {
		// Sent before the worker starts, so this message is queued ahead of any result.
		taskHandler.sendEmptyMessage(2); // 显示加载框
		TaskWorker.start(taskHandler, taskId, url, params);
	}

	// 任务完成
	public void onTaskComplete(int taskId, String message) {
	}

	// 任务完成，但没有返回数据
	public void onTaskComplete(int taskId) {
	}

	// 网络故障
	public void onNetworkError(int taskId) {
	}

	public void toast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showLoadBar() {
		// Skips a dying page, where showing a dialog fails, and a bar already on screen, so
		// repeated calls leave only one bar.
		if (isFinishing() || isDestroyed() || (loadBar != null && loadBar.isShowing())) {
			return;
		}
		loadBar = ProgressDialog.show(this, null, "正在加载中，请稍候...", true, true);
	}

	public void hideLoadBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadBar != null && loadBar.isShowing()) {
					loadBar.dismiss();
				}
				// Cleared even when already hidden, so the next showLoadBar builds a fresh dialog.
				loadBar = null;
			}
		});
	}

	// 透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only this bit and leaves the other window flags as they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 打开新页面，当前页面保留
	public void overlay(Class<?> classObj) {
		overlay(classObj, null);
	}

	public void overlay(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(this, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		startActivity(intent);
	}

	// 打开新页面并关闭当前页面
	public void forward(Class<?> classObj) {
		forward(classObj, null);
	}

	public void forward(Class<?> classObj, Bundle params) {
		overlay(classObj, params);
		// Finishes only after the next page has been started from this one.
		finish();
	}

	public Context getContext() {
		return this;
	}
}
