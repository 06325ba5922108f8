// Stand-in for the Baidu push SDK's PushManager (and the push service behind it).
// startWork binds this app: it makes a user id and a channel id (random numbers, kept for the rest
// of the process, like a device's binding), remembers channel -> application context and sends the
// bind broadcast (action RECEIVE, method_bind) to the app's own receiver.
// pushMessage(channelId, message) is what the push service would do for a server: it sends the
// MESSAGE broadcast to the app bound on that channel; false when no app is bound on it.
// The station stand-in calls it to push cargo offers.
package com.baidu.android.pushservice;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, Context> channels = new HashMap<String, Context>();
	private static String appId;
	private static String userId;
	private static String channelId;

	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext();
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		synchronized (channels) {
			if (channelId == null) {
				appId = randomNumber(7);
				userId = randomNumber(18);
				channelId = randomNumber(19);
			}
			channels.put(channelId, app);
			intent.putExtra(PushConstants.EXTRA_APP_ID, appId);
			intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		}
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		// Every bind succeeds here, whatever the api key; the Baidu service reports a nonzero
		// error code when binding fails.
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, randomNumber(9));
		if (PushSettings.debug) {
			Log.d(TAG, "bind channel " + intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
		}
		send(app, intent);
	}

	public static boolean pushMessage(String channelId, String message) {
		Context app;
		synchronized (channels) {
			app = channels.get(channelId);
		}
		if (app == null) {
			return false;
		}
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message);
		send(app, intent);
		return true;
	}

	private static void send(final Context app, final Intent intent) {
		intent.setPackage(app.getPackageName());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			app.sendBroadcast(intent);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					app.sendBroadcast(intent);
				}
			});
		}
	}

	private static String randomNumber(int digits) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		for (int i = 1; i < digits; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
