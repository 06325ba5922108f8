/*
 * Turns withdrawal text into a 64-character hex check value.
 */
package com.fenlalin.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 提现信息的校验值
 */
public class Encrypt {

	/**
	 * info（UTF-8）的SHA-256摘要，小写十六进制；服务器用同样的方法重算比对
	 */
	public static String verify(Context context, String info) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The 32 digest bytes give 64 characters. %02x prints a negative byte as unsigned,
				// so -1 becomes ff and 10 becomes 0a.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 and UTF-8 are both required on every Java platform.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
