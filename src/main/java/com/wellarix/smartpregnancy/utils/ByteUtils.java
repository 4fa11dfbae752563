/*
 * Static helpers that turn byte arrays into numbers and hex text and back. Multi-byte reads are
 * big-endian, except readFloat and readLongLittleEndian, which take the low byte first. Each byte
 * is masked before shifting, so sign extension never leaks into a result. Fixed-size readers do
 * not check array length, so too short an array throws ArrayIndexOutOfBoundsException.
 */
package com.wellarix.smartpregnancy.utils;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

public class ByteUtils {

    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();


    /**
     * Bytes 00 00 80 3F at offset give bits 0x3F800000, which is 1.0f.
     */
    public static float readFloat(byte[] buf, int offset) {
        int floatBits = 0;

        long a = (long) buf[offset + 0] & 0xFF;
        long b = (long) buf[offset + 1] & 0xFF;
        long c = (long) buf[offset + 2] & 0xFF;
        long d = (long) buf[offset + 3] & 0xFF;

        long outLong = 0;
        outLong = a | b << 8 | c << 16 | d << 24;

        floatBits = (int)outLong;

        return Float.intBitsToFloat(floatBits);

    }


    /**
     * 读取12位的无符号整数
     *
     * @param data bytes
     */
    public static int readTwelveBitInt(@NonNull byte[] data) {
        // The low four bits of data[0] become bits 8 to 11: 0x1F, 0x02 gives 0xF02, that is 3842,
        // so the result is always 0 to 4095.
        int
                a = (data[0] & 0x0f) << 8;
        int
                b = data[1] & 0xff;

        return a + b;
    }


    public static int readIntBigEndian(byte[] data) {
        int
                result = 0;
        for (int i = 0; i < 4; i++) {
            // Reads only the first four bytes; with data[0] at 0x80 or more the result is
            // negative.
            result += (data[i] & 0xff) << 8 * (3 - i);
        }
        return
                result;
    }


    public static long readLongLittleEndian(byte[] data) {

        long r = 0;
        for (int i = 0; i < data.length; i++) {
            // The 0xFFL mask makes the shift happen in 64 bits, so bytes past the fourth land in
            // the high half.
            r |= (data[i] & 0xFFL) << (8 * i);
        }
        return r;
    }


    public static String toHexString(byte[] data) {
        if (data == null) {
            // A null array gives the four-letter text null, not an exception.
            return "null";
        }
        byte[] hex = new byte[2 * data.length];
        int index = 0;

        for (byte b : data) {
            int v = b & 0xFF;
            hex[index++] = HEX_DIGITS[v >>> 4];
            hex[index++] = HEX_DIGITS[v & 0xF];
        }
        return
                new String(hex);
    }

    public static byte[] fromHexString(String hexString) {
        // An odd-length string drops its last character; characters that are not hex digits still
        // yield a nibble through the mask in hexCharToNibble.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = (byte) (
                    hexCharToNibble(hexString.charAt(2 * i)) << 4 |
                            hexCharToNibble(hexString.charAt(2 * i + 1)));
        return result;
    }


    private static int hexCharToNibble(char c) {
        int result;
        if (c < 'a') {
            if (c < 'A') {
                result = c - '0';
            } else {
                result = 10 + c - 'A';
            }
        } else {
            result = 10 + c - 'a';
        }
        return result & 15;
    }


    public static int readHighNibble(@NonNull byte[] data) {
        return
                (data[0] & 0xf0) >>> 4;
    }

    public static byte[] longToBytes(long x) {
        // ByteBuffer defaults to big-endian, so the most significant byte comes first, matching
        // intToBytes.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return
                buffer.array();
    }


    /**
     * 读取无符号的整数
     * @param data
     */
    public static int readUnsignedShort(@NonNull byte[] data) {
        int
                a = (data[0] & 0xff) << 8;
        int
                b = data[1] & 0xff;
        return a + b;
    }


    public static byte[] intToBytes(int value) {
        byte[] data = new byte[4];
        data[0] = (byte) ((value >> 24) & 0xFF);
        data[1] = (byte) ((value >> 16) & 0xFF);
        data[2] = (byte) ((value >> 8) & 0xFF);
        data[3] = (byte) ((value >> 0) & 0xFF);
        return
                data;
    }


}
