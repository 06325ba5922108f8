package com.fenlalin;

import android.app.Activity;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The program's start: `mvn -q test -Dtest=AppLauncher`. Robolectric is the phone; this starts the station
 * stand-in and GreenMail on free loopback ports, points the app at them, builds the launcher activity named
 * by the manifest and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Free ports let several runs share the machine.
		int smtpPort = TestSupport.freePort();
		GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_PASSWORD"); // PassAuthenticator 登录的用户
		mail.start();
		// These properties must be set before the activity is built, so the app's mail goes to the
		// local GreenMail server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		System.out.println("station: " + TestSupport.station().getUrl());
		System.out.println("mail:    smtp://127.0.0.1:" + smtpPort);

		android.content.Context context = RuntimeEnvironment.getApplication();
		// The launcher activity comes from the manifest rather than a fixed class, so this always
		// starts whatever the app declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Lets the start-up work run before the screen text is printed.
		TestSupport.await(() -> true);
		System.out.println("screen:  " + main.getSimpleName());
		System.out.println(TestSupport.screenText(activity.getWindow().getDecorView()));
		mail.stop();
	}
}
