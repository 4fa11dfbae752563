/*
 * Converts a Serializable object to a single-line Base64 string of its Java serialization bytes,
 * and converts such a string back. This lets objects be stored as string values. A lazily created
 * singleton holds no state, and both methods return null instead of throwing on failure.
 */
package com.wellarix.smartpregnancy.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象编解码: 把可序列化对象 (Serializable) 编码成 Base64 字符串以便存入 SharedPreferences,
 * 以及把该字符串还原成对象.
 */
public final class ObjectCodec {

	private static ObjectCodec instance;

	private ObjectCodec() {
	}

	public static synchronized ObjectCodec getInstance() {
		if (instance == null) {
			instance = new ObjectCodec();
		}
		return instance;
	}

	/**
	 * 对象 -> Base64 字符串
	 * @return 编码后的字符串; 对象为 null 或不可序列化时返回 null
	 */
	public String encode(Object object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// Closing the object stream flushes its buffered bytes, so it must happen before
			// toByteArray or the output would be incomplete.
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64 字符串 -> 对象
	 * @return 还原的对象; 字符串为空或无法解码时返回 null
	 */
	public Object decode(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			// Text that is not valid Base64 throws IllegalArgumentException, which the catch below
			// turns into null.
			byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
