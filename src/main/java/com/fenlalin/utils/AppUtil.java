/*
 * Static helpers for the login flags in the setting preferences, gzip and Base64 decoding of
 * server data, and a share menu.
 */
package com.fenlalin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 应用的工具类
 */
public class AppUtil {

	// 整数为0时视为空
	public static boolean isEmptyInt(int value) {
		return value == 0;
	}

	// 存储器
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	// gzip压缩的返回结果转为字符串
	public static String gzipToString(HttpEntity entity) throws IOException {
		// Wraps the entity so its bytes are gunzipped while being read, then decodes them as
		// UTF-8.
		return EntityUtils.toString(new GzipDecompressingEntity(entity), "UTF-8");
	}

	// Base64字符串解码
	public static String decodeBase64String(String str) throws IOException {
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			// Bad Base64 becomes an IOException, so callers handle a single checked exception.
			throw new IOException("Base64解码失败", e);
		}
	}

	// 是否已登录
	public static boolean isLogin(Context context) {
		// Both flags default to false when they were never written.
		return getSharedPreferences(context).getBoolean("isLogin", false);
	}

	// 是否已注册车辆
	public static boolean isRegistTruck(Context context) {
		return getSharedPreferences(context).getBoolean("isRegistTruck", false);
	}

	/**
	 * 用系统的分享菜单分享文字和链接（imagePath 不附带）
	 */
	public static void showShare(Context context, String title, String text, String url, String imagePath) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and link share one field, separated by a space: text Hi with link L gives "Hi L".
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
