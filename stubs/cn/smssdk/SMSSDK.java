// Stand-in for the SMS SDK (verification codes by SMS). No SMS is sent:
// getVerificationCode(country, phone) makes a random 4-digit code for that phone and logs it
// (android.util.Log tag "SMSSDK" and System.out: "验证码 <phone>: <code>") in place of the SMS.
// A test or run reads the code that was "sent" with SMSSDK.getLastCode(phone).
// submitVerificationCode reports RESULT_COMPLETE with {"phone", "country"} when the code matches the
// last one made for that phone, otherwise RESULT_ERROR with a Throwable.
// Handlers are called synchronously on the caller's thread.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final String TAG = "SMSSDK";
	private static final SecureRandom random = new SecureRandom();
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static Context appContext;

	/**
	 * Keeps only the context; appKey and appSecret are ignored here, while the real SDK registers
	 * the app with them.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
		appContext = context.getApplicationContext();
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		String sms = "验证码 " + phone + ": " + code;
		Log.i(TAG, sms);
		System.out.println(TAG + " " + sms);
		// true: 验证码已发出
		notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.TRUE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (codes) {
			sent = codes.get(phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("phone", phone);
			data.put("country", country);
			notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
		}
	}

	/** The code last "sent" to this phone, or null: this is how the stand-in's SMS is read. */
	public static String getLastCode(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	private static void notifyHandlers(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : copy) {
			handler.afterEvent(event, result, data);
		}
	}
}
