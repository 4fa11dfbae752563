/*
 * Reads whole streams or files into memory and writes text files as UTF-8. All reads go through
 * one helper that copies in 4096-byte chunks and always closes the input stream. Writes pass the
 * path through CommonUtils.prepareFile before opening it.
 */
package com.wellarix.smartpregnancy.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 流读写工具
 */
public final class StreamUtil {

	private static final int BUFFER_SIZE = 4096;

	private StreamUtil() {
	}

	/**
	 * 读取整个输入流为 UTF-8 字符串, 读完后关闭流
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		// The stream is closed by readAll even when reading fails.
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
			// The FileInputStream is closed inside readAll. An IOException while reading returns
			// null, just like a missing file.
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 UTF-8 把 text 写入 path 处的文件 (append 时追加), 上级目录与文件不存在时先建好;
	 * 关闭失败只打印
	 */
	public static void writeFile(String path, String text, boolean append) throws IOException {
		// append true adds to the end of an existing file; false replaces its contents.
		Writer writer = new OutputStreamWriter(new FileOutputStream(CommonUtils.prepareFile(path), append), "UTF-8");
		try {
			writer.write(text);
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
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
			// Because the stream is closed here, callers cannot reuse it afterwards.
			is.close();
		}
	}
}
