/*
 * Exercises the 个人信息 screen reached from the header of the 我的 tab. userInfo() signs up a fresh
 * driver, taps the header, and builds UserInfoActivity from the intent MainActivity started. The
 * tests then rename, change the password or log out from there. Results are judged by the toast,
 * by whether the editing screen finishes, and by what a fresh login brings back into the settings.
 * userInfo() also fills the phone and app fields, so each test calls it before reading them.
 */
package com.fenlalin;

import static com.fenlalin.TestSupport.await;
import static com.fenlalin.TestSupport.awaitToast;
import static com.fenlalin.TestSupport.click;
import static com.fenlalin.TestSupport.settings;
import static com.fenlalin.TestSupport.text;
import static com.fenlalin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.findwork.R;
import com.fenlalin.activity.MainActivity;
import com.fenlalin.activity.ModifyInfoActivity;
import com.fenlalin.activity.ModifyPasswordActivity;
import com.fenlalin.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 个人信息 from the 我的 tab's header: rename, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	private String phone;
	private ActivityController<MainActivity> app;

	/** Signs up, opens 我的 and taps the header, which leads to 个人信息. */
	private ActivityController<UserInfoActivity> userInfo() throws Exception {
		phone = TestSupport.signUp("赵六", "123456");
		app = SettingsJobsTest.startOnMyTab();
		click(app.get(), R.id.user_layout);
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		// MainActivity is paused here so the logout test can resume it later and see the tab
		// refreshed.
		app.pause();
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
	}

	/**
	 * Clicks the view, asserts the started intent targets the expected class, and builds that
	 * activity from the same intent so its extras reach it.
	 */
	private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
		click(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void renameIsStoredAtTheStation() throws Exception {
		ActivityController<UserInfoActivity> info = userInfo();
		assertEquals(phone, text(info.get(), R.id.phone_num));
		assertEquals("赵六", text(info.get(), R.id.name_str));
		ModifyInfoActivity modify = next(info.get(), R.id.name_str, ModifyInfoActivity.class);
		assertEquals("赵六", text(modify, R.id.modify_et));
		type(modify, R.id.modify_et, "赵小六");
		click(modify, R.id.header_btn);
		awaitToast("修改成功");
		assertTrue(modify.isFinishing());
		// Pausing and resuming makes UserInfoActivity read the name again, showing the new value.
		info.pause().resume();
		assertEquals("赵小六", text(info.get(), R.id.name_str));
		// logInAgain removes userName before logging in, so the value found afterwards must come
		// from the station's login reply.
		SettingsJobsTest.logInAgain(phone, "123456");
		assertEquals("赵小六", settings().getString("userName", null));
	}

	@Test
	public void passwordIsChanged() throws Exception {
		ModifyPasswordActivity modify = next(userInfo().get(), R.id.password_tv, ModifyPasswordActivity.class);
		type(modify, R.id.oldPassword_et, "123456");
		type(modify, R.id.newPassword_et, "abcdef123456");
		click(modify, R.id.header_btn);
		awaitToast("修改成功");
		assertTrue(modify.isFinishing());
		SettingsJobsTest.logInAgain(phone, "abcdef123456");
	}

	@Test
	public void passwordAndNameChecks() throws Exception {
		ActivityController<UserInfoActivity> info = userInfo();
		ModifyPasswordActivity modify = next(info.get(), R.id.password_tv, ModifyPasswordActivity.class);
		type(modify, R.id.newPassword_et, "654321");
		click(modify, R.id.header_btn);
		// An empty old password is rejected before any request, so the toast is read at once
		// without waiting.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.oldPassword_et, "123456");
		// Lengths 5 and 13 fall just outside the accepted 6 to 12 characters, so both get the same
		// toast.
		for (String bad : new String[] { "12345", "1234567890123" }) {
			type(modify, R.id.newPassword_et, bad);
			click(modify, R.id.header_btn);
			assertEquals("密码长度应为6~12位", ShadowToast.getTextOfLatestToast());
		}
		type(modify, R.id.oldPassword_et, "000000");
		type(modify, R.id.newPassword_et, "654321");
		// Resetting toasts makes the awaited 失败 come from this click rather than from an earlier
		// toast.
		ShadowToast.reset();
		click(modify, R.id.header_btn);
		awaitToast("失败");
		assertFalse(modify.isFinishing());

		ModifyInfoActivity rename = next(info.get(), R.id.name_str, ModifyInfoActivity.class);
		// The empty name is not rejected on screen: the test waits for 失败 and then checks that the
		// stored userName is unchanged.
		type(rename, R.id.modify_et, "");
		ShadowToast.reset();
		click(rename, R.id.header_btn);
		awaitToast("失败");
		assertFalse(rename.isFinishing());
		assertEquals("赵六", settings().getString("userName", null));
	}

	@Test
	public void logoutShowsPleaseLoginAgain() throws Exception {
		UserInfoActivity info = userInfo().get();
		click(info, R.id.logout);
		assertTrue(info.isFinishing());
		// The default is true, so reading false proves logout wrote the flag.
		assertFalse(settings().getBoolean("isLogin", true));
		app.resume();
		// A single looper pass lets the resumed tab redraw before its texts are read.
		await(() -> true);
		assertEquals("请登录", text(app.get(), R.id.login));
		assertEquals(View.GONE, app.get().findViewById(R.id.account).getVisibility());
	}
}
