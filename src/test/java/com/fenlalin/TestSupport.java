package com.fenlalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlalin.activity.RegisterActivity;
import com.fenlalin.utils.AppUtil;
import com.fenlalin.utils.HttpClientUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import station.StationServer;

/**
 * Shared test helpers: one station stand-in for the JVM (the app reads station.url once), waiting for the
 * app's worker threads, and driving screens.
 */
public final class TestSupport {

	private static StationServer station;
	/**
	 * Seeded from the clock so numbers differ between runs, and incremented so they are unique
	 * within one. A seed of 4217 gives a first phone of 13900004218.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 100000));

	private TestSupport() {
	}

	/** Starts the station stand-in once and points the app at it. */
	public static synchronized StationServer station() throws Exception {
		if (station == null) {
			station = StationServer.start(0);
			System.setProperty("station.url", station.getUrl());
		}
		return station;
	}

	/** A phone number no other test has used. */
	public static String newPhone() {
		// %08d pads the counter to eight digits, giving 11-digit numbers beginning with 139.
		return String.format("139%08d", phones.incrementAndGet());
	}

	/** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
	public static void await(BooleanSupplier condition) {
		// Polls for up to 15 s, idling the main looper each round so replies posted from worker
		// threads get handled.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The last toast is included because the app reports failures as toasts.
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until a toast with this text shows. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts the user sees, in screen order. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		// Trim only removes the final space, so "成都", "→", "重庆" give "成都 | → | 重庆 |".
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// Views that are not visible are skipped along with all their children, and empty
		// TextViews add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The app's settings ("setting"). */
	public static SharedPreferences settings() {
		return AppUtil.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Posts a form to the station as the app does (the value as JSON text); returns the reply. */
	public static JSONObject post(String url, String name, Object value) throws Exception {
		station();
		HashMap<String, Object> form = new HashMap<String, Object>();
		// The whole value travels as JSON text in a single form field called name.
		form.put(name, JSON.toJSONString(value));
		return JSON.parseObject(new HttpClientUtil(url).post(form));
	}

	/** Picks a row by its text in the PopupWindow list that tapping the field opens. */
	public static void pick(Activity activity, int field, String text) {
		click(activity, field);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(com.example.findwork.R.id.unitList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Picking a row must also close the popup.
				assertFalse(popup.isShowing());
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A loopback port nothing listens on. */
	public static int freePort() throws Exception {
		// The socket closes on return, so the port is free with nothing listening and connections
		// to it are refused.
		try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Signs up a new driver through RegisterActivity, as the verified-phone step hands it on; returns the phone. */
	public static String signUp(String name, String password) throws Exception {
		station();
		String phone = newPhone();
		// The phone arrives as an intent extra, as the verified-phone step passes it.
		Intent intent = new Intent().putExtra("phone", phone);
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(activity, com.example.findwork.R.id.ui_name_input, name);
		type(activity, com.example.findwork.R.id.ui_password_input, password);
		click(activity, com.example.findwork.R.id.register_btn);
		// Registration closes the screen only after the station accepts the driver.
		await(activity::isFinishing);
		return phone;
	}
}
