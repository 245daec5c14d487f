package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenmebex.ykhealthhouse.application.AppApplication;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user's password for storage (preferences "pwd", the managed-account list and the
 * user table). AES/CBC under a random key made once per install and kept in the app's private
 * preferences file "encryption"; the stored text is PREFIX and then the Base64 of a random IV
 * followed by the cipher text.
 */
public class Encryption {

	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String PREFIX = "$2$";
	// Text stored before the per-install key (no PREFIX): AES/ECB under this fixed key. Decrypt
	// still reads it; Encrypt no longer writes it.
	private static final String OLD_ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "ykhh#pwd@store16".getBytes();

	public Encryption() {
	}

	/**
	 * Returns the stored text of the encrypted bytes, or null if the cipher fails.
	 */
	public static String Encrypt(byte[] data) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(data);
			byte[] stored = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
			return PREFIX + Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reverses Encrypt. Returns no bytes for empty text (no stored password), and null for null
	 * and for text that Encrypt, now or in its old fixed-key form, did not produce.
	 */
	public static byte[] Decrypt(String text) {
		if (text == null) {
			return null;
		}
		if (text.length() == 0) {
			return new byte[0];
		}
		try {
			if (text.startsWith(PREFIX)) {
				byte[] stored = Base64.decode(text.substring(PREFIX.length()), Base64.NO_WRAP);
				Cipher cipher = Cipher.getInstance(ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(stored, 0, 16));
				return cipher.doFinal(stored, 16, stored.length - 16);
			}
			Cipher cipher = Cipher.getInstance(OLD_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		} catch (Exception e) {
			return null;
		}
	}

	/** The install's key: read from the private preferences, or made and kept there the first time. */
	private static synchronized SecretKeySpec key() {
		SharedPreferences prefs = AppApplication.getContext().getSharedPreferences("encryption",
				Context.MODE_PRIVATE);
		String text = prefs.getString("key", null);
		byte[] bytes;
		if (text == null) {
			bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			prefs.edit().putString("key", Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
		} else {
			bytes = Base64.decode(text, Base64.NO_WRAP);
		}
		return new SecretKeySpec(bytes, "AES");
	}
}
