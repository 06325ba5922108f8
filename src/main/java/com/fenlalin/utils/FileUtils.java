/*
 * Reads and writes app files under one folder on external storage, whose path is computed once
 * when the class loads. It holds images per user, pushed messages as numbered files, and text
 * files in UTF-8. Failures are printed and swallowed, so callers see null or nothing rather than
 * an exception.
 */
package com.fenlalin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SD卡文件的工具类
 */
public class FileUtils {

	// 应用在SD卡上的目录
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/findwork/";

	// 保存图片到 SDPATH/userId/image/name
	public static void saveBitmap(Bitmap bm, String userId, String name) {
		File dir = new File(SDPATH + userId + "/image/");
		// Creates any missing folders; an existing file with the same name is overwritten.
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除 SDPATH 下的文件
	public static void delFile(String fileName) {
		File file = new File(SDPATH + fileName);
		// Only regular files are deleted; folders and missing paths are left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 推送消息文件名（接收时间的毫秒数），从旧到新；没有消息时为空列表
	 */
	public static List<String> getAChcheFileKeys() {
		File dir = new File(SDPATH + "push_message");
		dir.mkdirs();
		List<String> keys = new ArrayList<String>();
		String[] names = dir.list();
		if (names != null) {
			keys.addAll(Arrays.asList(names));
		}
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				// Compares as numbers, so 999 sorts before 1000, which a text sort would reverse.
				// Every name must parse as a long.
				return Long.valueOf(a).compareTo(Long.valueOf(b));
			}
		});
		return keys;
	}

	// 读文件为字符串，charset为null时用UTF-8
	public static String file2String(String path, String charset) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// All bytes are read before decoding, so a multi-byte character split across
				// buffers still decodes correctly.
				return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Null tells the caller that the read failed.
			return null;
		}
	}

	// 相册选的图片：有文件路径时按路径读，没有路径（文档提供者）时从内容地址读
	public static Bitmap decodePicked(Context context, Uri uri, String path, BitmapFactory.Options options) {
		if (path != null) {
			// A known path wins, and the uri is read only when path is null.
			return BitmapFactory.decodeFile(path, options);
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 字符串以UTF-8写入文件
	public static void string2File(String res, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(res.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
