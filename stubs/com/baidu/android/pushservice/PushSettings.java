// Stand-in for the Baidu push SDK's PushSettings: debug mode only turns on the stand-in's log lines.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
	static boolean debug;

	public static void enableDebugMode(Context context, boolean enable) {
		debug = enable;
	}
}
