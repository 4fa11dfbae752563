package com.wellarix.smartpregnancy.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的加解密: AES/CBC/PKCS5Padding, 每次加密随机 IV,
 * 结果为 Base64(IV + 密文).
 */
public final class PasswordCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_SEED = "com.wellarix.smartpregnancy.login";
	private static final int IV_LENGTH = 16;

	private PasswordCipher() {
	}

	/**
	 * 加密
	 * @param plain 明文字节
	 * @return Base64 字符串; 明文为空时返回 ""
	 */
	public static String encrypt(byte[] plain) {
		if (plain == null || plain.length == 0) {
			return "";
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * 解密
	 * @param text encrypt 的结果
	 * @return 明文字节; 为空或无法解密时返回空数组
	 */
	public static byte[] decrypt(String text) {
		if (TextUtils.isEmpty(text)) {
			return new byte[0];
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			if (data.length <= IV_LENGTH) {
				return new byte[0];
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
		byte[] keyBytes = new byte[16];
		System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
		return new SecretKeySpec(keyBytes, "AES");
	}
}
