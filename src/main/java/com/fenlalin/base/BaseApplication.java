/*
 * Initializes the Frontia, Baidu map and SMS SDKs once per process, before any activity is
 * created, so every screen can use them.
 */
package com.fenlalin.base;

import cn.smssdk.SMSSDK;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;

public class BaseApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
	}
}
