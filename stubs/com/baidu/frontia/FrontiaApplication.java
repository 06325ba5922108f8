// Stand-in for the Baidu Frontia SDK's FrontiaApplication: a plain Application that only remembers
// the application context it was given.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {
	private static Context appContext;

	public static void initFrontiaApplication(Context context) {
		appContext = context;
	}
}
