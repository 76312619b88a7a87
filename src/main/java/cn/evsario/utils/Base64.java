/*
 * Wraps android.util.Base64. Encoding uses NO_WRAP and decoding uses DEFAULT, and decodeString
 * reads the decoded bytes as UTF-8 text.
 */
package cn.evsario.utils;

import java.nio.charset.Charset;

/**
 * Base64 编解码（委托 android.util.Base64，编码结果不换行）。
 */
public final class Base64 {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private Base64() {
	}

	/**
	 * 解码为 UTF-8 文本；null 原样返回
	 */
	public static String decodeString(String str) {
		if (str == null) {
			return null;
		}
		return new String(decode(str), UTF_8);
	}

	/**
	 * 编码为单行 Base64 文本
	 */
	public static String encodeString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		// Malformed input makes android.util.Base64 throw IllegalArgumentException.
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
