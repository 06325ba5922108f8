/*
 * Handles push callbacks. A successful bind saves the push user and channel ids to the setting
 * preferences that AppUtil also reads, and each message body is written to its own file.
 */
package com.fenlalin.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.fenlalin.utils.FileUtils;

import java.io.File;

/**
 * 推送消息接收：绑定结果存入设置，货源消息存为文件
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode == 0) {// 绑定成功
			SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("pushUserId", userId);
			ed.putString("pushChannelId", channelId);
			ed.commit();
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// 货源消息以接收时间命名保存
		String dir = FileUtils.SDPATH + "push_message/";
		new File(dir).mkdirs();
		// The file name is the receive time in milliseconds, which FileUtils.getAChcheFileKeys
		// parses to sort the files oldest first.
		FileUtils.string2File(message, dir + System.currentTimeMillis());
	}
}
