package com.wellarix.smartpregnancy.utils;

/**
 * 蓝牙帧校验字节: 从 offset 起 length 个字节按无符号值累加, 取低 8 位.
 */
public final class ChecksumUtils {

	private ChecksumUtils() {
	}

	public static byte checksum(byte[] data, int offset, int length) {
		int sum = 0;
		for (int i = offset; i < offset + length; i++) {
			sum += data[i] & 0xFF;
		}
		return (byte) (sum & 0xFF);
	}
}
