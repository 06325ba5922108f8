/*
 * Mirrors BaseActivity for fragments. Requests go through TaskWorker to a FragmentHandler on the
 * main looper, which forwards results to the overridable hooks without any load bar. Pages opened
 * with overlay use startActivityForResult, so their results come back to this fragment.
 */
package com.fenlalin.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 所有Fragment的基类：后台请求、提示与页面跳转
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	private final Handler taskHandler = new FragmentHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved for toasts and intents; it is null until the fragment is first attached.
		this.activity = activity;
	}

	/**
	 * 异步提交表单到 Constants.SERVER_URL + url，结果回到本Fragment的 onTaskComplete / onNetworkError
	 */
	public void doTaskAsync(int taskId, String url, HashMap<String, Object> params) {
		TaskWorker.start(taskHandler, taskId, url, params);
	}

	// 任务完成
	public void onTaskComplete(int taskId, String message) {
	}

	// 网络故障
	public void onNetworkError(int taskId) {
	}

	public void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	// 打开新页面，结果回到本Fragment
	public void overlay(Class<?> classObj) {
		overlay(classObj, null);
	}

	public void overlay(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(activity, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		// Every page uses request code 0, so onActivityResult cannot tell which page returned.
		startActivityForResult(intent, 0);
	}

	/**
	 * 把后台任务的结果交给Fragment（不显示加载框）
	 */
	private static class FragmentHandler extends Handler {
		private final BaseFragment ui;

		FragmentHandler(BaseFragment ui) {
			super(Looper.getMainLooper());
			this.ui = ui;
		}

		@Override
		public void handleMessage(Message msg) {
			// Fragment已离开页面时丢弃结果
			if (ui.getActivity() == null) {
				return;
			}
			int taskId = msg.getData().getInt("task");
			switch (msg.what) {
			case 0: // 任务完成
				String result = msg.getData().getString("data");
				// A null result from a non-200 reply calls neither hook, because there is no
				// no-data variant here.
				if (result != null) {
					ui.onTaskComplete(taskId, result);
				}
				break;
			case 1: // 网络故障
				ui.onNetworkError(taskId);
				break;
			}
		}
	}
}
