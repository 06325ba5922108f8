/*
 * Turns messages posted by background tasks into calls on a BaseActivity. what 2 shows the load
 * bar, 0 delivers a result, 1 reports a network error, 4 shows a failure text, and 3 only hides
 * the bar. Only the BaseActivity constructor sets ui, and every case uses it. Any exception thrown
 * in a callback is printed and shown as a toast.
 */
package com.fenlalin.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlalin.utils.AppUtil;

public class BaseHandler extends Handler {

	protected BaseActivity ui;

	public BaseHandler(BaseActivity ui) {
		this.ui = ui;
	}

	public BaseHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 2: // start loading
				ui.showLoadBar();
				break;
			case 0: // task complete
				ui.hideLoadBar();
				int taskId = msg.getData().getInt("task");
				String result = msg.getData().getString("data");
				if (result != null) {
					ui.onTaskComplete(taskId, result);
				} else if (!AppUtil.isEmptyInt(taskId)) {
					ui.onTaskComplete(taskId);
				} else {
					ui.toast("消息错误");
				}
				break;
			case 3: // complete all tasks
				ui.hideLoadBar();
				break;
			case 1: // 网络故障
				ui.hideLoadBar();
				ui.onNetworkError(msg.getData().getInt("task"));
				break;
			case 4: // task failed
				ui.hideLoadBar();
				ui.toast(msg.getData().getString("data"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ui.toast(e.getMessage());
		}
	};
}
