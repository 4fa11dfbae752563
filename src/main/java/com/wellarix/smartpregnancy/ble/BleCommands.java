/*
 * Builds outgoing BLE frames and turns incoming ones into strings, with the framing itself left to
 * BleProtocol. Request types without data go through buildShortFrame, and payload types go through
 * buildFrame. decodeResponse routes on the frame's first byte. Most types come back as hex of
 * reversePayload's bytes, type 1 as a length-prefixed slice, and type 9 as a two-decimal number.
 * The seven payload types go through parseSetTimeResult, and all of them share its static counter.
 */
package com.wellarix.smartpregnancy.ble;

import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.LogBuffer;

import java.text.DecimalFormat;

public class BleCommands {
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_64 = 64;
    public static final byte TYPE_69 = 69;
    public static final byte TYPE_70 = 70;
    public static final byte TYPE_76 = 76;
    public static final byte TYPE_77 = 77;
    public static final byte TYPE_78 = 78;
    public static final byte TYPE_71 = 71;
    public static final byte TYPE_72 = 72;

    /**
     * Counts consecutive failures across all seven set-result types. It goes back to 0 on any
     * success and on the fourth failure in a row.
     */
    private static int setTimeFailCount = 0;

    /**
     * Each buildCommandN gives BleProtocol.buildShortFrame only its type constant, with no
     * payload.
     */
    public static byte[] buildCommand4() {
        return BleProtocol.buildShortFrame(TYPE_4);
    }

    public static byte[] buildCommand5() {
        return BleProtocol.buildShortFrame(TYPE_5);
    }

    public static byte[] buildCommand1() {
        return BleProtocol.buildShortFrame(TYPE_1);
    }

    public static byte[] buildCommand2() {
        return BleProtocol.buildShortFrame(TYPE_2);
    }

    public static byte[] buildCommand3() {
        return BleProtocol.buildShortFrame(TYPE_3);
    }

    public static byte[] buildCommand9() {
        return BleProtocol.buildShortFrame(TYPE_9);
    }

    public static byte[] buildCommand13() {
        return BleProtocol.buildShortFrame(TYPE_13);
    }

    public static byte[] buildCommand0() {
        return BleProtocol.buildShortFrame(TYPE_0);
    }
    public static byte[] buildCommand14() {
        return BleProtocol.buildShortFrame(TYPE_14);
    }

    public static byte[] buildCommand6() {
        return BleProtocol.buildShortFrame(TYPE_6);
    }

    public static byte[] buildCommand12() {
        return BleProtocol.buildShortFrame(TYPE_12);
    }

    /**
     * Each wrapCommandN passes the caller's payload unchanged to buildFrame. Responses with the
     * same type byte are read by parseSetTimeResult.
     */
    public static byte[] wrapCommand71(byte[] data) {
        return BleProtocol.buildFrame(TYPE_71, data);
    }

    public static byte[] wrapCommand72(byte[] data) {
        return BleProtocol.buildFrame(TYPE_72, data);
    }

    public static byte[] wrapCommand77(byte[] data) {
        return BleProtocol.buildFrame(TYPE_77, data);
    }

    public static byte[] wrapCommand78(byte[] data) {
        return BleProtocol.buildFrame(TYPE_78, data);
    }

    public static byte[] wrapCommand70(byte[] data) {
        return BleProtocol.buildFrame(TYPE_70, data);
    }

    public static byte[] wrapCommand76(byte[] data) {
        return BleProtocol.buildFrame(TYPE_76, data);
    }

    public static byte[] wrapCommand69(byte[] data) {
        return BleProtocol.buildFrame(TYPE_69, data);
    }

    /**
     * Returns null for an empty array and for any first byte without a case. Beyond the empty
     * check nothing verifies length. decodeType1 and parseSetTimeResult read data[1] and data[2]
     * directly, so a shorter frame throws ArrayIndexOutOfBoundsException.
     */
    public static String decodeResponse(byte[] data) {
        if (data.length == 0) return null;
        // Compared as a signed byte. Every case lies in 0 to 127, so a first byte of 0x80 or more
        // yields null.
        byte cmd = data[0];
        switch (cmd) {
            case TYPE_0:
                return decodeType0(data);
            case TYPE_1:
                return decodeType1(data);
            case TYPE_2:
                return decodeType2(data);
            case TYPE_3:
                return decodeType3(data);
            case TYPE_4:
                return decodeType4(data);
            // Type 5 shares decodeType0, so both give the same form of result.
            case TYPE_5:
                return decodeType0(data);
            case TYPE_6:
                return decodeType6(data);
            case TYPE_7:
                return decodeType7(data);
            case TYPE_8:
                return decodeType8(data);
            case TYPE_9:
                return decodeWeight(data);

            case TYPE_11:
                return decodeType11(data);
            case TYPE_12:
                return decodeType12(data);
            case TYPE_13:
                return decodeType13(data);
            case TYPE_14:
                return decodeType14(data);

            case TYPE_71:
                return parseResult71(data);
            case TYPE_72:
                return parseResult72(data);
            case TYPE_70:
                return parseResult70(data);
            case TYPE_69:
                return parseResult69(data);

            case TYPE_77:
                return parseResult77(data);
            case TYPE_78:
                return parseResult78(data);
            case TYPE_76:
                return parseResult76(data);

        }
        return null;
    }

    /**
     * Failure means data[1] == 2 and data[2] == 0. Starting from a count of 0, failures one to
     * three return "isarahSetFailed" with the count at 1, 2 and 3. The fourth returns
     * "isarahWriteError" and resets the count. Any other response resets it too, so failure,
     * success, failure leaves the count at 1.
     */
    private static String parseSetTimeResult(byte[] data) {
        // A failure is only reported as a write error after repeated attempts
        if (data[1] == 2 && data[2] == 0) {
            setTimeFailCount++;
            if (setTimeFailCount < 4) {
                return "isarahSetFailed";
            } else {
                setTimeFailCount = 0;
                // Only the final failure and each success reach LogBuffer; earlier failures log
                // nothing.
                LogBuffer.buffer.append(" SET TIME FAILED\n");
                return "isarahWriteError";
            }
        }
        setTimeFailCount = 0;
        LogBuffer.buffer.append(" SET TIME SUCCEED\n");
        return "isarahSetSucceed";
    }

    /**
     * Returns the hex of the bytes BleProtocol.reversePayload returns. decodeType0, 2, 3, 6, 7, 8,
     * 11, 12, 13 and 14 are identical, so their results differ only by input frame.
     */
    private static String decodeType4(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    /**
     * Skips reversePayload and copies data[1] - 1 bytes starting at index 2. Example: {1, 4, a, b,
     * c} gives length 3 and the hex of a, b, c. A data[1] of 0, or of 0x80 and above (negative as
     * a Java byte), makes the size negative and throws NegativeArraySizeException.
     */
    private static String decodeType1(byte[] data) {
        int length = data[1] - 1;
        byte[] temperatureData = new byte[length];
        for (int i = 0; i < temperatureData.length; i++) {
            temperatureData[i] = data[i + 2];
        }
        return ByteUtils.toHexString(temperatureData);
    }

    private static String decodeType2(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType3(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType11(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;

    }

    private static String decodeType7(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType8(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType10(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    /**
     * The reversed payload's hex is read as a base-16 int and divided by 100, so hex "1234" is
     * 4660, shown as "46.60". More than eight hex digits, or a value above 7fffffff, throws
     * NumberFormatException. The pattern uses the default locale's symbols, so the separator may
     * be a comma.
     */
    private static String decodeWeight(byte[] data) {
        DecimalFormat formatter = new DecimalFormat("######0.00");
        double weight = Integer.parseInt(ByteUtils.toHexString(BleProtocol.reversePayload(data)), 16);
        return String.valueOf(formatter.format(weight / 100.0));
    }

    private static String decodeType13(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType14(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;

    }


    private static String decodeType6(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType12(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    private static String decodeType0(byte[] data) {
        String result = ByteUtils.toHexString(BleProtocol.reversePayload(data));
        return result;
    }

    /**
     * Each parseResultN only forwards, so all seven return the same three strings and move one
     * shared counter.
     */
    private static String parseResult71(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult72(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult69(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult77(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult78(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult70(byte[] data) {
        return parseSetTimeResult(data);
    }

    private static String parseResult76(byte[] data) {
        return parseSetTimeResult(data);
    }

    public static byte[] buildCommand11() {
        return BleProtocol.buildShortFrame(TYPE_11);
    }

    public static byte[] buildCommand7() {
        return BleProtocol.buildShortFrame(TYPE_7);
    }

    public static byte[] buildCommand8() {
        return BleProtocol.buildShortFrame(TYPE_8);
    }
}
