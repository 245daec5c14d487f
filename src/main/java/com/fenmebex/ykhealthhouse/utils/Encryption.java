package com.fenmebex.ykhealthhouse.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user's password for storage (preferences "pwd", the managed-account list and the
 * user table). AES with a fixed app key; the cipher text is stored as Base64 text.
 */
public class Encryption {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	// 16 bytes: an AES-128 key
	private static final byte[] KEY = "ykhh#pwd@store16".getBytes();

	public Encryption() {
	}

	/**
	 * Returns the Base64 text of the encrypted bytes, or null if the cipher fails.
	 */
	public static String Encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reverses Encrypt. Returns no bytes for empty text (no stored password), and null for null
	 * and for text that Encrypt did not produce.
	 */
	public static byte[] Decrypt(String text) {
		if (text == null) {
			return null;
		}
		if (text.length() == 0) {
			return new byte[0];
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		} catch (Exception e) {
			return null;
		}
	}
}
