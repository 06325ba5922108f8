/*
 * Robolectric tests of login, sign-up and password reset, driven through the real activities
 * against the station from TestSupport. startedFromMyTab gives the phone a known location, builds
 * MainActivity, waits for it to store a position and a push channel, and then clicks a row on tab
 * 2. build and next turn a started intent into a running activity, and verifyPhone fills the
 * phone-verification dialog with the code recorded by SMSSDK.getLastCode. Tests check what the app
 * wrote to the "setting" SharedPreferences and what the station holds.
 */
package com.fenlalin;

import static com.fenlalin.TestSupport.await;
import static com.fenlalin.TestSupport.awaitToast;
import static com.fenlalin.TestSupport.click;
import static com.fenlalin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.findwork.R;
import com.fenlalin.activity.ForgetPasswordActivity;
import com.fenlalin.activity.LoginActivity;
import com.fenlalin.activity.RegisterActivity;
import com.fenlalin.activity.RegisterTruckActivity;
import com.fenlalin.activity.RegisterUserActivity;
import com.fenlalin.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.smssdk.SMSSDK;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Tests read uploaded location records back from this, keyed by userId.
	 */
	private StationServer station;
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		station = TestSupport.station();
		// The same "setting" file the app uses, so tests can clear the login state or read it
		// back.
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** The start on a phone that knows where it is: MainActivity, then 我的 and a click on one of its rows. */
	static Intent startedFromMyTab(int row) throws Exception {
		// Set before MainActivity is built, so the app finds a last known position when it starts.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Activity main = Robolectric.buildActivity(com.fenlalin.activity.MainActivity.class).setup().get();
		SharedPreferences settings = main.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Waits until the app has stored a longitude and a push channel id, so later steps start
		// from a phone that has both.
		await(() -> settings.contains("longitude") && settings.contains("pushChannelId"));
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's content is not there at once; waits until the row view exists before clicking
		// it.
		await(() -> main.findViewById(row) != null);
		click(main, row);
		// Returns the started intent without building it, so callers can inspect it or build it
		// themselves.
		return shadowOf(main).getNextStartedActivity();
	}

	static Activity fromMyTab(int row) throws Exception {
		return build(startedFromMyTab(row)).get();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> build(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume, with the class looked up by
		// the name in the intent's component.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	/** Builds the activity the given one started last, as the phone would. */
	static Activity next(Activity from) throws Exception {
		// Takes the started intent from the shadow; if nothing was started it is null, and build
		// fails on getComponent.
		return build(shadowOf(from).getNextStartedActivity()).get();
	}

	@Test
	public void logInFromMyTab() throws Exception {
		String phone = TestSupport.signUp("李师傅", "secret1");
		// signUp leaves the new userId in the prefs, and the test captures it before clearing
		// them.
		String userId = settings.getString("userId", "");
		// the station already knows this driver's truck and range
		TestSupport.post("vehicleInfo.htm?method=registeredVehicleInfo", "vehicleInfo", new JSONObject().fluentPut("userId", userId)
				.fluentPut("vehiclePlateNo", "京A12345").fluentPut("vehicleType", "厢式").fluentPut("vehicleSize", "9.6米")
				.fluentPut("vehicleLoad", "20吨"));
		TestSupport.post("locationInfo.htm?method=uploadLocationInfo", "locationInfo", new JSONObject().fluentPut("userId", userId)
				.fluentPut("actor", 1).fluentPut("distance", "300"));
		// Clears only the phone's prefs so the login starts logged out while the station keeps the
		// account, truck and range.
		settings.edit().clear().commit();

		// On a logged-out phone the user row opens LoginActivity.
		Activity login = fromMyTab(R.id.user_layout);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.ui_username_input, phone);
		type(login, R.id.ui_password_input, "secret1");
		click(login, R.id.ui_login_btn);
		await(login::isFinishing);

		assertTrue(settings.getBoolean("isLogin", false) && settings.getBoolean("isRegistTruck", false));
		// Joined into one string so a failure shows every stored field at once; "300" is the
		// distance posted above.
		assertEquals(userId + "|李师傅|" + phone + "|300|京A12345|厢式|9.6米|20吨",
				settings.getString("userId", "") + "|" + settings.getString("userName", "") + "|"
						+ settings.getString("userPhone", "") + "|" + settings.getString("range", "") + "|"
						+ settings.getString("truckLicense", "") + "|" + settings.getString("truckType", "") + "|"
						+ settings.getString("truckLength", "") + "|" + settings.getString("truckLoad", ""));
		assertTrue(settings.getString("truckId", "").length() > 0);
		String channel = settings.getString("pushChannelId", "");
		// The push channel reaches the station some time after the login finishes, so the test
		// waits for it.
		await(() -> station.getLocation(userId).containsKey("pushChannelId"));
		JSONObject loc = station.getLocation(userId);
		assertEquals(channel, loc.getString("pushChannelId"));
		// The coordinate is stored longitude first, from the fix set in startedFromMyTab.
		assertEquals("[116.4,39.9]", loc.getJSONArray("coordinate").toJSONString());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		String phone = TestSupport.signUp("王师傅", "secret1");
		settings.edit().clear().commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.ui_username_input, phone);
		// Each refusal is checked with a fresh toast; the three cases are no password, no username
		// and a wrong password.
		expectToast(login, R.id.ui_login_btn, "用户名或密码不能为空！");
		type(login, R.id.ui_username_input, "");
		type(login, R.id.ui_password_input, "secret1");
		expectToast(login, R.id.ui_login_btn, "用户名或密码不能为空！");
		type(login, R.id.ui_username_input, phone);
		type(login, R.id.ui_password_input, "secret2");
		expectToast(login, R.id.ui_login_btn, "用户名或密码错误");
		assertFalse(login.isFinishing() || settings.getBoolean("isLogin", false));
		// push bound but no position yet: the login still goes through, the upload without a coordinate
		settings.edit().putString("pushChannelId", "c1").commit();
		type(login, R.id.ui_password_input, "secret1");
		click(login, R.id.ui_login_btn);
		await(login::isFinishing);
		String userId = settings.getString("userId", "");
		await(() -> station.getLocation(userId) != null);
		// The record exists but has no coordinate key.
		assertNull(station.getLocation(userId).get("coordinate"));
	}

	/** Clicks and waits for the toast (an earlier toast with the same text does not count). */
	static void expectToast(Activity activity, int button, String text) {
		// Without the reset, a toast with the same text from an earlier click would satisfy
		// awaitToast at once.
		ShadowToast.reset();
		click(activity, button);
		awaitToast(text);
	}

	/** Goes through RegisterPage / ForgetPasswordPage: phone, then the code the SMS stand-in "sent". */
	static Dialog verifyPhone(String phone, boolean rightCode) {
		// The dialog opened by the caller's last click.
		Dialog page = ShadowDialog.getLatestDialog();
		((EditText) page.findViewById(R.id.et_write_phone)).setText(phone);
		page.findViewById(R.id.btn_next).performClick();
		String code = SMSSDK.getLastCode(phone);
		((EditText) page.findViewById(R.id.et_put_identify)).setText(rightCode ? code : code.equals("0000") ? "1111" : "0000");
		page.findViewById(R.id.btn_submit).performClick();
		await(() -> true);
		return page;
	}

	@Test
	public void signUpFromTheLoginScreen() throws Exception {
		Activity login = fromMyTab(R.id.user_layout);
		click(login, R.id.header_btn);
		String phone = TestSupport.newPhone();
		// The right code closes the dialog, and the login screen starts the register screen.
		assertFalse(verifyPhone(phone, true).isShowing());
		Activity register = next(login);
		assertTrue(register instanceof RegisterActivity);
		type(register, R.id.ui_name_input, "赵师傅");
		type(register, R.id.ui_password_input, "secret1");
		click(register, R.id.register_btn);
		await(register::isFinishing);
		assertTrue(next(register) instanceof RegisterTruckActivity);
		// The getBoolean default of true makes the check fail if the app never wrote
		// isRegistTruck.
		assertTrue(settings.getBoolean("isLogin", false) && !settings.getBoolean("isRegistTruck", true));
		assertEquals(phone + "|赵师傅", settings.getString("userPhone", "") + "|" + settings.getString("userName", ""));
		assertTrue(settings.getString("userId", "").length() > 0);
	}

	@Test
	public void signUpBeforeAFixStillGoesOnToTheTruck() throws Exception {
		// Runs the same sign-up on both register screens, each time with cleared prefs and a bound
		// channel but no position.
		for (Class<? extends Activity> page : List.of(RegisterActivity.class, RegisterUserActivity.class)) {
			settings.edit().clear().putString("pushChannelId", "c1").commit(); // push bound, no position yet
			Activity register = Robolectric.buildActivity(page, new Intent().putExtra("phone", TestSupport.newPhone())).setup().get();
			type(register, R.id.ui_name_input, "郑师傅");
			type(register, R.id.ui_password_input, "secret1");
			click(register, R.id.register_btn);
			await(register::isFinishing);
			assertTrue(next(register) instanceof RegisterTruckActivity);
			String userId = settings.getString("userId", "");
			await(() -> station.getLocation(userId) != null);
			// The station received the channel even without a position.
			assertEquals("c1", station.getLocation(userId).getString("pushChannelId"));
		}
	}

	@Test
	public void signUpChecksCodeFormAgreementAndTakenPhone() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.header_btn);
		ShadowToast.reset();
		// The wrong code keeps the dialog open, shows the error toast and starts nothing.
		assertTrue(verifyPhone(TestSupport.newPhone(), false).isShowing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		String taken = TestSupport.signUp("钱师傅", "secret1");
		Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phone", taken)).setup().get();
		// The checks come in order: empty fields, passwords of 5 and 13 characters (outside 6 to
		// 12), the agreement box unchecked, and last the phone that is already taken.
		expectToast(register, R.id.register_btn, "用户名或密码不能为空");
		type(register, R.id.ui_name_input, "钱师傅");
		type(register, R.id.ui_password_input, "12345");
		expectToast(register, R.id.register_btn, "密码长度应为6~12位");
		type(register, R.id.ui_password_input, "1234567890123");
		expectToast(register, R.id.register_btn, "密码长度应为6~12位");
		type(register, R.id.ui_password_input, "123456");
		((CheckBox) register.findViewById(R.id.read)).setChecked(false);
		expectToast(register, R.id.register_btn, "请阅读并同意服务许可协议");
		((CheckBox) register.findViewById(R.id.read)).setChecked(true);
		expectToast(register, R.id.register_btn, "手机号已经注册");
		assertFalse(register.isFinishing());

		// The agreement link opens WebViewActivity on the bundled service.html asset.
		click(register, R.id.software);
		Activity page = next(register);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("服务许可协议", TestSupport.text(page, R.id.header_title));
		assertEquals("file:///android_asset/service.html",
				shadowOf((WebView) page.findViewById(R.id.content_webview)).getLastLoadedUrl());
	}

	@Test
	public void resetPasswordFromTheLoginScreen() throws Exception {
		String phone = TestSupport.signUp("孙师傅", "secret1");
		settings.edit().clear().commit();
		Activity login = fromMyTab(R.id.user_layout);
		click(login, R.id.ui_forget);
		verifyPhone(phone, true);
		// The correct code on the forget-password dialog leads to ForgetPasswordActivity.
		Activity reset = next(login);
		assertTrue(reset instanceof ForgetPasswordActivity);
		type(reset, R.id.ui_password_et, "newpass9");
		type(reset, R.id.ui_repassword_et, "newpass9");
		expectToast(reset, R.id.register_btn, "修改成功");
		assertTrue(reset.isFinishing());
		// back on the login screen, the new password works
		type(login, R.id.ui_username_input, phone);
		type(login, R.id.ui_password_input, "newpass9");
		click(login, R.id.ui_login_btn);
		await(login::isFinishing);
	}

	@Test
	public void resetPasswordChecksItsFieldsAndThePhone() throws Exception {
		Activity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
				new Intent().putExtra("phone", TestSupport.newPhone())).setup().get();
		// The reset checks run as empty, too short, mismatched, and then a phone the station does
		// not have.
		expectToast(reset, R.id.register_btn, "不能为空");
		type(reset, R.id.ui_password_et, "12345");
		type(reset, R.id.ui_repassword_et, "12345");
		expectToast(reset, R.id.register_btn, "密码长度应为6~12位");
		type(reset, R.id.ui_repassword_et, "654321");
		expectToast(reset, R.id.register_btn, "两次输入的密码不一致");
		type(reset, R.id.ui_password_et, "123456");
		type(reset, R.id.ui_repassword_et, "123456");
		expectToast(reset, R.id.register_btn, "该手机号尚未注册");
		assertFalse(reset.isFinishing());
	}
}
