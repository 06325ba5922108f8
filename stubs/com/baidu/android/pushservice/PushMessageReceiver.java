// Stand-in for the Baidu push SDK's PushMessageReceiver: turns the stand-in push service's
// broadcasts (see PushManager) into onBind and onMessage calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only bind and message broadcasts reach the subclass; unlike the Baidu SDK receiver,
		// unbind, tag and notification-click events never arrive.
		if (PushConstants.ACTION_RECEIVE.equals(action)) {
			if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
				onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
						intent.getStringExtra(PushConstants.EXTRA_APP_ID),
						intent.getStringExtra(PushConstants.EXTRA_USER_ID),
						intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
						intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
			}
		} else if (PushConstants.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING),
					intent.getStringExtra(PushConstants.EXTRA_EXTRA));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
