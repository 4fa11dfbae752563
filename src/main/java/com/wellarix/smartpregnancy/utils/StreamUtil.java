package com.wellarix.smartpregnancy.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public final class StreamUtil {

	private static final int BUFFER_SIZE = 4096;

	private StreamUtil() {
	}

	/**
	 * 读取整个输入流为 UTF-8 字符串, 读完后关闭流
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		return new String(readAll(is), "UTF-8");
	}

	/**
	 * 读取文件的全部字节
	 * @return 文件内容; 文件不存在或读取失败时返回 null
	 */
	public static byte[] readFileBytes(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
