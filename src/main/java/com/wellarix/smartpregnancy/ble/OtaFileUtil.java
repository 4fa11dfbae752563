/*
 * Collects the identifiers used by an OTA firmware update over BLE (characteristic UUID strings,
 * broadcast action names, the image path, command codes and packet sizes) and reads a whole file
 * into a byte array. readFileBytes returns null for a null name, a missing file or a read error,
 * and an empty array for an empty file.
 */
package com.wellarix.smartpregnancy.ble;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OtaFileUtil {

    // OTA Profile
    public static final String UUID_OTA_SERVICE = "e9ef3514-5993-43bc-86c7-6b114cb061ee";
    public static final String UUID_OTA_CONTROL = "8082caa8-41a6-4021-91c6-56f9b954cc34";
    public static final String UUID_OTA_DATA = "724249f0-5ec3-4b5f-8804-42345af08651";
    public static final String UUID_OTA_VERSION = "6c53db25-47a1-45fe-a022-7c92fb334fd4";
    public static final String UUID_OTA_STATUS = "9d84b9a3-000c-49d8-9183-855b673fda31";
    public static final String UUID_OTA_RSSI = "457871e8-d516-4ca1-9116-57d0b17b9cb2";
    public static final String UUID_OTA_RESTART = "5f78df94-798c-46f5-990a-b3eb6a065c88";

    public static final String ACTION_OTA_REQUEST = "com.wellarix.smartpregnancy.ACTION_OTA_REQUEST";
    public static final String ACTION_DEVICE_IMG_V = "com.wellarix.smartpregnancy.DEVICE_IMG_V";
    public static final String ACTION_DEVICE_V = "com.wellarix.smartpregnancy.DEVICE_V";
    public static final String ACTION_OTA_START = "com.wellarix.smartpregnancy.ACTION_OTA_START";
    public static final String ACTION_OTA_RSSI_ENOUGH = "com.wellarix.smartpregnancy.ACTION_OTA_RSSI_ENOUGH";
    public static final String ACTION_OTA_ERROR = "com.wellarix.smartpregnancy.ACTION_OTA_ERROR";
    public static final String ACTION_OTA_LOW_RSSI = "com.wellarix.smartpregnancy.ACTION_OTA_LOW_RSSI";
    public static final String ACTION_OTA_SUCCEED = "com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED";
    public static final String ACTION_OTA_SUCCEED_SYNC_FAILED = "com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED_SYNC_FAILED";
    public static final String ACTION_RESTART_DEVICE = "com.wellarix.smartpregnancy.ACTION_RESTART_DEVICE";

    public static final String OTA_IMAGE_PATH = "azs/ota/iSarah.img";

    public static final byte OTA_CMD_START = 0x00;
    public static final byte OTA_CMD_DATA = 0x03;
    public static final byte OTA_CMD_END = 0x06;
    public static final byte OTA_CMD_CHECK = 0x05;

    public static final int OTA_PACKET_SIZE = 20;
    /**
     * Twelve packets, 240 bytes.
     */
    public static final int OTA_BLOCK_SIZE = 12 * OTA_PACKET_SIZE;

    /**
     * Reads the file in OTA_PACKET_SIZE chunks into a ByteArrayOutputStream and returns the entire
     * content as one array; the chunk size only sets how much each read takes and does not split
     * the result.
     */
    public static byte[] readFileBytes(String fileName) {

        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);

        // A file removed between this check and the open surfaces as FileNotFoundException and
        // still yields null.
        if (!file.exists()) {
            System.out.println("file not exist...");
            return null;
        }

        int len = -1;

        byte[] buffer = new byte[OTA_PACKET_SIZE];

        byte[] data = null;

        try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(
                fileName))) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream(OTA_PACKET_SIZE);

            // available() is only logged and does not size any buffer.
            System.out.println("Available bytes:" + reader.available());

            while ((len = reader.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            reader.close();

            data = bos.toByteArray();

            return data;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an exception, when data is still null.
        return data;
    }
}
