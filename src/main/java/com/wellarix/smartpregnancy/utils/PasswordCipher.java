/*
 * Encrypts and decrypts short byte strings with AES in CBC mode under a 128-bit key kept in a
 * private SharedPreferences file and created on first use. encrypt prepends a fresh random 16-byte
 * IV to the ciphertext and Base64-encodes the whole, and decrypt splits the same layout apart.
 * Both depend on the same stored key, so once the key entry is cleared, earlier output can no
 * longer be decrypted.
 */
package com.wellarix.smartpregnancy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存密码用的加解密: AES/CBC/PKCS5Padding, 每次加密随机 IV,
 * 结果为 Base64(IV + 密文). 密钥在每次安装时随机生成, 存于应用私有的设置中.
 */
public final class PasswordCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_PREFS = "password_cipher";
	private static final String KEY_NAME = "key";
	private static final int IV_LENGTH = 16;

	private PasswordCipher() {
	}

	/**
	 * 加密
	 * @param plain 明文字节
	 * @return Base64 字符串; 明文为空时返回 ""
	 */
	public static String encrypt(Context context, byte[] plain) {
		if (plain == null || plain.length == 0) {
			return "";
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			// The layout is the IV followed by the ciphertext. A 5-byte password pads to one
			// 16-byte block, giving 32 bytes and a 44-character Base64 string.
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Unlike decrypt, an encryption failure is thrown as IllegalStateException rather than
			// returned as an empty value.
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * 解密
	 * @param text encrypt 的结果
	 * @return 明文字节; 为空或无法解密时返回空数组
	 */
	public static byte[] decrypt(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return new byte[0];
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			// Data no longer than the IV alone holds no ciphertext, so it yields an empty array.
			if (data.length <= IV_LENGTH) {
				return new byte[0];
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	private static synchronized SecretKeySpec key(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_NAME, null);
		// commit writes synchronously, so the new key is stored before it is used. The method is
		// synchronized so that two first calls cannot create two different keys.
		if (stored == null) {
			byte[] keyBytes = new byte[16];
			new SecureRandom().nextBytes(keyBytes);
			stored = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
			prefs.edit().putString(KEY_NAME, stored).commit();
		}
		return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
	}
}
