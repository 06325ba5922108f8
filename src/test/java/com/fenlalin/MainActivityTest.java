/*
 * Starts the app the way a launcher would and checks its first screen. It asks the package manager
 * for the package's launch intent and builds that activity, so the test follows whatever the
 * manifest names as launcher. It then checks for three tabs, the 货源消息 heading and the 货源 | 订单 | 我的
 * labels. It also checks that a non-empty pushChannelId was stored in the "setting" preferences.
 */
package com.fenlalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheThreeTabsAndBindsPush() throws Exception {
		TestSupport.station();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// The condition is already true, so await idles the main looper once and runs any work the
		// activity posted before the view tree is read.
		TestSupport.await(() -> true);

		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		String screen = TestSupport.screenText(activity.getWindow().getDecorView());
		assertTrue(screen, screen.contains("货源消息") && screen.contains("货源 | 订单 | 我的"));
		assertTrue(context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("pushChannelId", "").length() > 0);
	}
}
