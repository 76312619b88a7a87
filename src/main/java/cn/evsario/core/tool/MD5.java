/*
 * Produces a lowercase hex MD5 of a string's UTF-8 bytes, either with checked exceptions or
 * wrapped in a RuntimeException.
 */
package cn.evsario.core.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具，结果为32位十六进制字符串
 */
public final class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	/**
	 * 对字符串（UTF-8）做 MD5，返回十六进制串
	 */
	public static String encryptMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return toHex(md.digest(str.getBytes("UTF-8")));
	}

	/**
	 * 同 encryptMD5，不抛出受检异常（用于生成缓存文件名）
	 */
	public static String digestByMd5(String str) {
		try {
			return encryptMD5(str);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		// Two hex digits per byte, so a 16-byte digest yields 32 characters.
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops the sign-extension bits of negative bytes. Example:
			// byte 0xAF (-81) gives indices 10 and 15, that is "af".
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
