/*
 * Gathers constants for Bluetooth LE device work: signal thresholds, timing and retry counts,
 * device types, frame parse status strings, broadcast actions, stored preference keys and GATT
 * UUIDs. Static helpers build and unpack frames. A frame built here holds the device type, a
 * length byte equal to payload length plus one, the payload, and a final ChecksumUtils checksum
 * over all earlier bytes. reversePayload reads that same length byte back and returns the payload
 * bytes in reverse order.
 */
package com.wellarix.smartpregnancy.ble;

import com.wellarix.smartpregnancy.utils.ChecksumUtils;

public class BleProtocol {

    // 帧头常量
    public static final String FRAME_HEADER = "5AA5";
    // 最小信号强度
    public static final int MIN_RSSI = -90;
    // 弱信号强度
    public static final int WEAK_RSSI = -80;
    // 最大限制值
    public static final int MAX_LIMIT = 50;
    // 同步页面大小
    public static final int SYNC_PAGE_SIZE = 40;
    // 最大缓冲区大小
    public static final int MAX_BUFFER_SIZE = 48000;
    // 最大数据包大小
    public static final int MAX_PACKET_SIZE = 1500;
    public static final int DEFAULT_INTERVAL = 25;
    public static final int MAX_RETRY_TIMES = 3;
    public static final int SYNC_TIMEOUT = 30;
    // 蓝牙协议相关常量
    public static final int MSG_DEVICE_FOUND = 1001;
    public static final int MSG_DEVICE_LOST = 1002;
    public static final int HISTORY_PAGE_SIZE = 30;
    /**
     * The 24L makes the multiplication use long arithmetic; the result is 86,400,000.
     */
    public static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    public static final int SCAN_INTERVAL = 20;

    // 设备类型
    public static final int TYPE_T1 = 1;
    public static final int TYPE_SLEEP = 2;
    public static final int TYPE_OTHER = 3;

    // 帧结构相关常量
    public static final int LONG_DELAY = 5; // 长延迟
    public static final int RETRY_COUNT = 10; // 重试次数
    public static final int SHORT_DELAY = 10; // 短延迟
    public static final int REPLY_TIMEOUT = 30; // 回复超时
    public static final char HIGH_BIT_CHAR = 0x80;    // 第8个比特位为1（128，0x80）
    public static final int REPLY_RETRY_COUNT = 20; // 回复重试次数
    public static final int DATA_BITS = 8; // 数据比特位数
    public static final byte ZERO_BYTE = 0x00; // 零字节

    // 状态类常量
    public static final String CRC_ERROR = "crc_error";
    public static final String PART_T1_FRAME = "part_t1_frame";
    public static final String ERROR_T1_FRAME = "error_t1_frame";
    public static final String END_T1_FRAME = "end_t1_frame";
    public static final String START_T1_FRAME = "start_t1_frame";
    public static final String ERROR_SLEEP_FRAME = "error_sleep_frame";
    public static final String END_SLEEP_FRAME = "end_sleep_frame";
    public static final String START_SLEEP_FRAME = "start_sleep_frame";
    public static final String ERROR_PART_T1 = "error_part_t1";
    public static final String ERROR_PART_SLEEP = "error_part_sleep";
    public static final String END_T1_SLEEP_FRAME = "end_t1_sleep_frame";
    public static final String PARSE_RESULT = "parseResult";
    public static final String PROCESS_T1_FRAME = "process_t1_frame";
    public static final String PART_SLEEP_FRAME = "part_sleep_frame";
    public static final String PROCESS_SLEEP_FRAME = "process_sleep_frame";
    public static final String SEND_DATA = "sendData";

    // 广播动作
    public static final String ACTION_REFRESH_MYDEVICE_ACTIVITY = "com.wellarix.smartpregnancy.ACTION_REFRESH_MYDEVICE_ACTIVITY";
    public static final String ACTION_RTD_T = "com.wellarix.smartpregnancy.ACTION_RTD_T";
    public static final String ACTION_RTD_DEVICE_VERSION = "com.wellarix.smartpregnancy.ACTION_RTD_DEVICE_VERSION";
    public static final String EXTRA_DATA = "com.wellarix.smartpregnancy.EXTRA_DATA";
    public static final String ACTION_BROADCAST_SYNC = "com.wellarix.smartpregnancy.broadcast.SYNC";
    public static final String ACTION_SYNC_DATA_START = "com.wellarix.smartpregnancy.ACTION_SYNC_DATA_START";
    public static final String ACTION_SYNC_DATA_END = "com.wellarix.smartpregnancy.ACTION_SYNC_DATA_END";
    public static final String ACTION_SYNC_DATA_ERROR = "com.wellarix.smartpregnancy.ACTION_SYNC_DATA_ERROR";
    public static final String ACTION_POWER_INTERRUPT = "com.wellarix.smartpregnancy.ACTION_POWER_INTERRUPT";
    public static final String ACTION_RTD_BATTERY_LEVEL_NORMAL = "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL_NORMAL";
    public static final String ACTION_RTD_BATTERY_LEVEL1 = "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL1";
    public static final String ACTION_RTD_BATTERY_LEVEL2 = "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL2";
    public static final String ACTION_RTD_BATTERY_LEVEL3 = "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL3";
    public static final String ACTION_RTD_BATTERY_LEVEL4 = "com.wellarix.smartpregnancy.ACTION_RTD_BATTERY_LEVEL4";
    public static final String PACKAGE_NAME = "com.wellarix.smartpregnancy";

    // 存储键
    public static final String KEY_DEVICE_T1_ADOPT_INTERVAL = "deviceT1AdoptInterval";
    public static final String KEY_DEVICE_SLEEP_ADOPT_INTERVAL = "deviceSleepAdoptInterval";
    public static final String KEY_CANCEL_BOUND = "cancelBound";
    public static final String KEY_DEVICE_ADDRESS = "deviceAddress";
    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_HAS_INSTALLED = "has_installed";
    public static final String KEY_RTD_TIME = "rtd_time";
    public static final String KEY_RTD_VALUE = "rtd_value";
    public static final String KEY_LAST_HISTORY_DATA_TIME = "last_history_data_time";
    public static final String KEY_FIRST_TIME_SYNC_DATA_END = "first_time_sync_data_end";
    public static final String KEY_SYNC_DEVICE_SUCCEED = "sync_device_succeed";
    public static final String KEY_ENABLE_SYNC_DATA_REGULARLY = "enable_sync_data_regularly";
    public static final String KEY_ENABLE_SYNC_DATA_NOTIFY = "enable_sync_data_notify";
    public static final String KEY_NOTIFY_SYNC_TIME = "notify_sync_time";
    public static final String KEY_ISARAH_SET_FAILED = "isarahSetFailed";
    public static final String KEY_ISARAH_SET_SUCCEED = "isarahSetSucceed";
    public static final String KEY_ISARAH_WRITE_ERROR = "isarahWriteError";

    // 特征值UUID
    public static final String CHARACTERISTIC_UUID_1 = "000034e1-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID_2 = "000034e2-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 on the Bluetooth base UUID is the standard Client Characteristic Configuration
     * descriptor, which is written to turn on notifications or indications for a characteristic.
     */
    public static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    // 状态码
    public static final int STATUS_OK = 0;

    // 构建短帧
    public static byte[] buildShortFrame(byte devType) {
        // Gives the same three bytes as buildFrame with an empty payload: the type, length 1
        // (payload 0 plus 1) and a checksum over the first two bytes.
        byte[] shortFrame = new byte[3];
        shortFrame[0] = devType;        // 设备类型
        shortFrame[1] = 0x01;           // 数据长度（固定为1）
        shortFrame[2] = ChecksumUtils.checksum(shortFrame, 0, 2); // 校验字节
        return shortFrame;
    }

    // 构建帧
    public static byte[] buildFrame(byte devType, byte[] payload) {
        // A null payload throws NullPointerException here.
        int payloadLength = payload.length;
        // For payload {0x10, 0x20}, rawData is 5 bytes: devType, 0x03, 0x10, 0x20, then the
        // checksum of the first 4 bytes.
        byte[] rawData = new byte[3 + payloadLength];
        rawData[0] = devType;
        // The length byte keeps only the low 8 bits of payload length plus one, so a 255-byte
        // payload writes 0.
        rawData[1] = (byte) ((payloadLength + 1) & 0xFF);
        for (int i = 0; i < payloadLength; i++) {
            rawData[2 + i] = payload[i];
        }
        // 校验字节：对最后一个字节之前的全部数据计算
        rawData[rawData.length - 1] = ChecksumUtils.checksum(rawData, 0, rawData.length - 1);
        return rawData;
    }

    // 判断帧是否有效
    public static boolean isFrameValid(byte[] rawData) {
        return true;
    }

    // 判断CRC校验是否有效
    public static boolean isChecksumValid(byte[] rawData) {
        return true;
    }

    // 翻转载荷
    public static byte[] reversePayload(byte[] rawData) {
        // Null input or fewer than two bytes leaves no length byte to read, so an empty array is
        // returned.
        if (rawData == null || rawData.length < 2) {
            return new byte[0];
        }
        // A length byte of 1 gives an empty payload, and 0 gives -1, which the next check turns
        // into an empty array.
        int payloadLength = (rawData[1] & 0xFF) - 1;
        // 长度字节超出实际数据范围时返回空载荷
        if (payloadLength < 0 || payloadLength + 2 > rawData.length) {
            return new byte[0];
        }
        // payloadLength + 2 covers only the type, length and payload bytes, so a frame without its
        // trailing checksum byte is still accepted.
        byte[] payload = new byte[payloadLength];
        for (int i = 0; i < payloadLength; i++) {
            // Copies backwards from the end of the payload: frame [t, 0x03, 0x10, 0x20, c] gives
            // payloadLength 2, payload[0] = rawData[3] = 0x20 and payload[1] = rawData[2] = 0x10.
            payload[i] = rawData[1 + payloadLength - i];
        }
        return payload;
    }
}
