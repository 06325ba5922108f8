/*
 * Tests the 我的 tab of MainActivity: account rows, the receive-range popup, share, the update
 * check, help and the advice mail. startOnMyTab, logInAgain and find are package-level so
 * ProfileJobsTest can reuse them. A range change is checked in three places: the on-screen label,
 * the "range" setting, and the station. The station's copy is read back by logging in again,
 * because the login reply refills that setting. Advice mail goes to the SMTP host and port set as
 * system properties; adviceIsMailed runs a GreenMail server on a free loopback port, and tearDown
 * stops it.
 */
package com.fenlalin;

import static com.fenlalin.TestSupport.await;
import static com.fenlalin.TestSupport.awaitToast;
import static com.fenlalin.TestSupport.click;
import static com.fenlalin.TestSupport.freePort;
import static com.fenlalin.TestSupport.settings;
import static com.fenlalin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.findwork.R;
import com.fenlalin.activity.AdviceActivity;
import com.fenlalin.activity.LoginActivity;
import com.fenlalin.activity.MainActivity;
import com.fenlalin.activity.MyAccountActivity;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.VehicleInfoActivity;
import com.fenlalin.activity.WebViewActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import javax.mail.internet.MimeMessage;

/** The 我的 tab: balance, routes, receive range, share, update, advice mail and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Set only by adviceIsMailed; it stays null in the other tests, which is why tearDown checks
	 * it.
	 */
	private GreenMail mail;

	@Before
	public void setUp() throws Exception {
		TestSupport.station();
	}

	@After
	public void tearDown() {
		if (mail != null) {
			mail.stop();
		}
	}

	/** Starts the app and taps the 我的 tab. */
	static ActivityController<MainActivity> startOnMyTab() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Child index 2 is the third tab, 我的; the wait lasts until its content, with user_layout,
		// is in the activity's views.
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		await(() -> main.findViewById(R.id.user_layout) != null);
		return app;
	}

	private static MainActivity myTab() {
		return startOnMyTab().get();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given text; returns
	 * null when no view matches.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View hit = find(((ViewGroup) root).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	/** Taps a menu row by its text (the row is the clickable parent of the label). */
	private static Intent tapRow(Activity main, String text) {
		((View) find(main.getWindow().getDecorView(), text).getParent()).performClick();
		// Idling runs the work the click posted before the started intent is read; the shadow
		// returns null if nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Returns only the class name of the next started activity.
	 */
	private static String started(Activity main, int id) {
		click(main, id);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	static String screen(Activity a) {
		return TestSupport.screenText(a.getWindow().getDecorView());
	}

	@Test
	public void tabShowsPhoneAndBalanceWhenLoggedIn() throws Exception {
		String phone = TestSupport.signUp("张三", "123456");
		MainActivity main = myTab();
		// The balance arrives from a request, so the test waits for it before the exact phone |
		// balance check.
		await(() -> screen(main).contains("余额：0元"));
		assertTrue(screen(main), screen(main).contains(phone + " | 余额：0元"));
		assertEquals(MyAccountActivity.class.getName(), started(main, R.id.myAccount));
		assertEquals(RegisterTruckActivity.class.getName(), started(main, R.id.myTruck));
		// With isRegistTruck set, the same row opens VehicleInfoActivity instead of the
		// registration screen.
		settings().edit().putBoolean("isRegistTruck", true).commit();
		assertEquals(VehicleInfoActivity.class.getName(), started(main, R.id.myTruck));
	}

	@Test
	public void loggedOutTabAsksToLoginEverywhere() throws Exception {
		MainActivity main = myTab();
		TestSupport.await(() -> true);
		assertEquals("请登录", TestSupport.text(main, R.id.login));
		assertEquals(View.GONE, main.findViewById(R.id.account).getVisibility());
		assertEquals(LoginActivity.class.getName(), started(main, R.id.user_layout));
		assertEquals(LoginActivity.class.getName(), started(main, R.id.myTruck));
		assertEquals(LoginActivity.class.getName(), started(main, R.id.myAccount));
		click(main, R.id.distance_more);
		// When logged out, tapping the range field shows no popup at all.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	private static View openRange(MainActivity main) {
		click(main, R.id.distance_more);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("range popup", popup);
		return popup.getContentView();
	}

	private static void pick(View popup, int position) {
		ListView list = (ListView) popup.findViewById(R.id.unitList);
		// The clicked view is built by the adapter for that position, not taken from laid-out
		// children; idling then runs the click's effects.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in again through the login screen (as after 退出); the station's reply fills the settings anew. */
	static void logInAgain(String phone, String password) {
		// Clearing range and userName and setting isLogin to false means any value present
		// afterwards came from the login reply; the fixed coordinates are stored before login.
		settings().edit().remove("range").remove("userName").putBoolean("isLogin", false)
				.putString("longitude", "116.4").putString("latitude", "39.9").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ui_username_input, phone);
		type(login, R.id.ui_password_input, password);
		click(login, R.id.ui_login_btn);
		// Returns only once login finishes, so the settings hold the reply's values by then.
		await(login::isFinishing);
	}

	/** The range the station holds: its login reply carries the range last uploaded. */
	private static String rangeAtStation(String phone) {
		// Uses password 123456, so this read-back works only for drivers who kept the password
		// they signed up with.
		logInAgain(phone, "123456");
		return settings().getString("range", null);
	}

	@Test
	public void rangeFromTheListIsSavedAndUploaded() throws Exception {
		String phone = TestSupport.signUp("李四", "123456");
		MainActivity main = myTab();
		assertTrue(settings().getString("pushChannelId", "").length() > 0);
		// Position 3 yields 300, which must match the label, the local setting and the station.
		pick(openRange(main), 3);
		assertEquals("300", TestSupport.text(main, R.id.distance_et));
		assertEquals("300", settings().getString("range", null));
		assertEquals("300", rangeAtStation(phone));
	}

	@Test
	public void customRangeIsCappedAndNeedsAPushChannelToBeKept() throws Exception {
		String phone = TestSupport.signUp("王五", "123456");
		MainActivity main = myTab();
		View popup = openRange(main);
		// Position 0 opens the custom entry field instead of choosing a fixed range.
		pick(popup, 0);
		EditText custom = (EditText) popup.findViewById(R.id.distance_et1);
		assertEquals(View.VISIBLE, custom.getVisibility());
		// 1001 is one over the cap, so the toast shows and the label keeps its previous value of
		// 50.
		custom.setText("1001");
		popup.findViewById(R.id.distance_btn).performClick();
		assertEquals("接收范围最大可设置为1000公里", ShadowToast.getTextOfLatestToast());
		assertEquals("50", TestSupport.text(main, R.id.distance_et));
		ShadowToast.reset();
		// A value too long for a number gets the same cap toast rather than breaking the popup.
		custom.setText("12345678901"); // more digits than a number holds
		popup.findViewById(R.id.distance_btn).performClick();
		assertEquals("接收范围最大可设置为1000公里", ShadowToast.getTextOfLatestToast());
		// 1000 equals the cap and is accepted, shown on screen and kept by the station.
		custom.setText("1000");
		popup.findViewById(R.id.distance_btn).performClick();
		assertEquals("1000", TestSupport.text(main, R.id.distance_et));
		assertEquals("1000", rangeAtStation(phone));

		// no push channel: only the label changes
		settings().edit().remove("pushChannelId").commit();
		// Without a push channel, position 5 updates the label to 500 while the saved range stays
		// 1000.
		pick(openRange(main), 5);
		assertEquals("500", TestSupport.text(main, R.id.distance_et));
		assertEquals("1000", settings().getString("range", null));
	}

	@Test
	public void shareOpensTheChooserWithNameTextAndLink() throws Exception {
		// tapRow returns the chooser intent; the share itself travels inside it as EXTRA_INTENT.
		Intent chooser = tapRow(myTab(), "分享给好友");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("货运司机", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Only the fixed opening text and the apk path ending are checked, not the host in the
		// link.
		assertTrue(text, text.startsWith("我正在使用物流配货神器“货运司机”，赶快下载安装吧。司机直接对货主！")
				&& text.endsWith("/station/apk/siji.apk"));
	}

	@Test
	public void updateSaysThisIsTheLatestVersion() throws Exception {
		tapRow(myTab(), "软件更新");
		// The update answer arrives from a worker thread, so the toast is awaited.
		awaitToast("当前是最新版本");
	}

	@Test
	public void helpShowsThePageFromAssets() throws Exception {
		Intent intent = tapRow(myTab(), "帮助");
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("帮助", TestSupport.text(help, R.id.header_title));
		String url = shadowOf((WebView) help.findViewById(R.id.content_webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/help.html", url);
		// Opening the asset proves help.html is packaged, not just that its URL was requested.
		assertNotNull(help.getAssets().open("help.html"));
	}

	private AdviceActivity advice() {
		Intent intent = tapRow(myTab(), "发送建议");
		assertEquals(AdviceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
	}

	@Test
	public void adviceIsMailed() throws Exception {
		int port = freePort();
		// The server listens on loopback at a port found free just before, so parallel runs do not
		// collide.
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_PASSWORD");
		mail.start();
		// The properties are set before AdviceActivity is built, so its send uses this server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		AdviceActivity advice = advice();
		type(advice, R.id.advice_et, "希望增加夜间模式");
		click(advice, R.id.advice_send);
		awaitToast("发送成功");
		assertTrue(advice.isFinishing());
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		// The body is trimmed before comparing, so line endings added in transport do not matter.
		assertEquals("希望增加夜间模式", String.valueOf(got[0].getContent()).trim());
	}

	@Test
	public void emptyAdviceIsRefusedAndAFailedSendIsReported() throws Exception {
		System.setProperty("mail.smtp.host", "127.0.0.1");
		// A free port with no listener makes the send fail, which should produce the failure
		// toast.
		System.setProperty("mail.smtp.port", String.valueOf(freePort()));
		AdviceActivity advice = advice();
		// Whitespace-only advice counts as empty and is refused at once, so the toast is read
		// without waiting.
		type(advice, R.id.advice_et, "  ");
		click(advice, R.id.advice_send);
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		type(advice, R.id.advice_et, "建议");
		click(advice, R.id.advice_send);
		awaitToast("发送失败，请稍后重试");
		// A failed send keeps the advice screen open so the text can be sent again.
		assertFalse(advice.isFinishing());
	}
}
