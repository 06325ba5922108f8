// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so every check
// reports "no update" (status 1, no response) to the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Auto popup never shows a dialog here, unlike Umeng's agent.
	 */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Never reached: the stand-in never reports an update, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
