/*
 * Keeps the bound device's name and address as two SyncInfoPrefs strings under fixed keys, through
 * one shared instance. Unbinding writes the "cancelBound" marker into both keys instead of
 * removing them.
 */
package com.wellarix.smartpregnancy.ble;

import android.content.Context;

import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;

public class SharedPrefsDeviceStore implements DeviceStore {

    private static SharedPrefsDeviceStore instance;
    private Context context;

    private SharedPrefsDeviceStore(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the whole process; later calls ignore their argument.
     */
    public static SharedPrefsDeviceStore getInstance(Context context) {
        if(instance == null) instance = new SharedPrefsDeviceStore(context);
        return instance;
    }

    @Override
    public void saveDevice(SmartDevice smartDevice) {
        SyncInfoPrefs.putString(context, "deviceAddress", smartDevice.getDeviceAddress());
        SyncInfoPrefs.putString(context, "deviceName", smartDevice.getDeviceName());
    }

    @Override
    public SmartDevice loadDevice() {
        SmartDevice smartDevice = new SmartDevice();
        smartDevice.setDeviceName(SyncInfoPrefs.getString(context, "deviceName"));
        smartDevice.setDeviceAddress(SyncInfoPrefs.getString(context, "deviceAddress"));
        return smartDevice;
    }

    @Override
    public int getBindStatus() {
        String name = SyncInfoPrefs.getString(context, "deviceName");
        String address = SyncInfoPrefs.getString(context, "deviceAddress");
        // 1 means both fields are empty (never bound), 3 means the name is the "cancelBound"
        // marker, and 2 is anything else. getString must not return null here.
        if (name.equals("") && address.equals("")) return 1;
        else if (name.equals("cancelBound")) return 3;
        else return 2;
    }

    @Override
    public void clearDevice() {
        // Because both keys hold the marker afterwards, getBindStatus reports 3, not 1, for a
        // device that was once bound.
        SyncInfoPrefs.putString(context, "deviceAddress", "cancelBound");
        SyncInfoPrefs.putString(context, "deviceName", "cancelBound");
    }
}
