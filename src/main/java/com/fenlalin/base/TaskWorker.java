/*
 * Each start runs one form post on its own new thread and sends exactly one message back.
 */
package com.fenlalin.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenlalin.utils.HttpClientUtil;

import java.util.HashMap;

/**
 * BaseActivity 与 BaseFragment 共用的后台任务：在工作线程上提交表单，
 * 结果发给给定的 Handler（what 0 = 完成，数据在 "task"/"data"；what 1 = 网络错误，"task"）。
 */
final class TaskWorker {

	private TaskWorker() {
	}

	static void start(final Handler handler, final int taskId, final String url,
			final HashMap<String, Object> params) {
		new Thread(new Runnable() {
			public void run() {
				// Obtained from the handler, so the message is already targeted at it.
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("task", taskId);
				try {
					// 服务器返回非200时结果为null
					data.putString("data", new HttpClientUtil(url).post(params));
					msg.what = 0;
				} catch (Exception e) {
					// On failure the bundle holds only the task id and never data.
					msg.what = 1;
				}
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
