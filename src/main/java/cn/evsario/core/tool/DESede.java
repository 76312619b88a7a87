/*
 * Triple DES encryption and decryption with a caller-supplied key. Both directions go through
 * doFinal, which turns any failure into a logged null. Encrypted output is only offered as Base64
 * text.
 */
package cn.evsario.core.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding，24字节密钥）加解密
 */
public final class DESede {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private DESede() {
	}

	/**
	 * 加密，失败时返回 null
	 */
	private static byte[] encryptMode(byte[] key, byte[] src) {
		return doFinal(Cipher.ENCRYPT_MODE, key, src);
	}

	/**
	 * 解密，失败时返回 null
	 */
	public static byte[] decryptMode(byte[] key, byte[] src) {
		return doFinal(Cipher.DECRYPT_MODE, key, src);
	}

	/**
	 * 加密后做 Base64（Base64.DEFAULT，带换行），加密失败时返回 null
	 */
	public static String encryptAndBase64(byte[] key, byte[] src) {
		byte[] encrypted = encryptMode(key, src);
		// DEFAULT inserts line breaks every 76 characters and a trailing newline, so anyone
		// comparing or sending the text must allow for them.
		return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	private static byte[] doFinal(int mode, byte[] key, byte[] src) {
		try {
			// Key length is not checked here; a key of the wrong length makes init throw, which
			// ends in null.
			SecretKey secretKey = new SecretKeySpec(key, ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, secretKey);
			return cipher.doFinal(src);
		} catch (Exception e) {
			MyLog.error(DESede.class, "3des error", e);
			return null;
		}
	}
}
