package com.wellarix.smartpregnancy.activity.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * LE scan results of MyDeviceBoundActivity: thermometers (names containing "wellarix") are added to
 * its list on the main thread.
 */
class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {

    private final MyDeviceBoundActivity activity;

    LeScanCallbackImpl(MyDeviceBoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device.getName() == null || device.getName().indexOf("wellarix") < 0) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adapter.addDevice(device);
            }
        });
    }
}
