package com.wellarix.smartpregnancy.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.wellarix.smartpregnancy.utils.ByteUtils;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.OtaUpdateHelper;

/**
 * Sends the downloaded firmware image to the thermometer over the OTA characteristics
 * (OtaFileUtil): a start command with the image length on the control characteristic, the image in
 * OTA_PACKET_SIZE packets on the data characteristic (each after the previous write is
 * acknowledged), then an end command with the byte sum of the image. The device's verdict is read
 * from the status characteristic: 0 broadcasts ACTION_OTA_SUCCEED, anything else ACTION_OTA_ERROR.
 * While it runs it takes the service's GATT events; BLeService gives them back to the sync handler
 * when the OTA ends.
 */
public class BleOtaManager {

    private static final String logTag = "BleOtaManager";

    /** Told after each data packet: packets sent so far and the total. */
    public interface BleProgressListener {
        void onProgress(int nbDone, int nbTotal);
    }

    private static BleProgressListener progressListener;

    private final BLeService bleService;
    private byte[] image;
    private int offset;
    private boolean ending;

    public BleOtaManager(BLeService bleService) {
        this.bleService = bleService;
    }

    public static void setProgressListener(BleProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Returns false when the OTA characteristics are missing or no image has been downloaded;
     * otherwise the start command has been written and the transfer goes on from the write results.
     */
    public boolean startOta() {
        if (!bleService.initOtaCharacteristics()) {
            Logger.log(logTag, "ota characteristics not found");
            return false;
        }
        image = OtaFileUtil.readFileBytes(OtaUpdateHelper.getImagePath(bleService));
        if (image == null || image.length == 0) {
            Logger.log(logTag, "no ota image");
            return false;
        }
        offset = 0;
        ending = false;
        bleService.setGattEventListener(otaListener);
        bleService.writeData(bleService.otaControlChar, command(OtaFileUtil.OTA_CMD_START, image.length));
        return true;
    }

    private static byte[] command(byte cmd, int value) {
        byte[] v = ByteUtils.intToBytes(value);
        return new byte[]{cmd, v[0], v[1], v[2], v[3]};
    }

    private int totalPackets() {
        return (image.length + OtaFileUtil.OTA_PACKET_SIZE - 1) / OtaFileUtil.OTA_PACKET_SIZE;
    }

    private void sendNext() {
        if (offset < image.length) {
            int len = Math.min(OtaFileUtil.OTA_PACKET_SIZE, image.length - offset);
            byte[] packet = new byte[len];
            System.arraycopy(image, offset, packet, 0, len);
            offset += len;
            bleService.writeData(bleService.otaDataChar, packet);
            if (progressListener != null) {
                progressListener.onProgress((offset + OtaFileUtil.OTA_PACKET_SIZE - 1) / OtaFileUtil.OTA_PACKET_SIZE,
                        totalPackets());
            }
        } else if (!ending) {
            ending = true;
            int sum = 0;
            for (byte b : image) {
                sum += b & 0xff;
            }
            bleService.writeData(bleService.otaControlChar, command(OtaFileUtil.OTA_CMD_END, sum));
        }
    }

    private final BLeService.GattEventListener otaListener = new BLeService.GattEventListener() {
        @Override
        public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status) {
            if (ending && chara == bleService.otaControlChar) {
                bleService.readCharacteristicValue(bleService.otaStatusChar);
            } else {
                sendNext();
            }
        }

        @Override
        public void onValueChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara, boolean isRtdData) {
        }

        @Override
        public void onReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status) {
            if (chara != bleService.otaStatusChar) {
                return;
            }
            byte[] value = chara.getValue();
            if (value != null && value.length > 0 && value[0] == 0) {
                bleService.broadcastAction(OtaFileUtil.ACTION_OTA_SUCCEED);
            } else {
                bleService.broadcastWithMessage(OtaFileUtil.ACTION_OTA_ERROR, "ota verify failed");
            }
        }
    };
}
