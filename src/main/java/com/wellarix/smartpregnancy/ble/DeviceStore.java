/*
 * Contract for saving, loading, checking and clearing a single bound device.
 */
package com.wellarix.smartpregnancy.ble;

import com.wellarix.smartpregnancy.entity.ble.SmartDevice;

public interface DeviceStore {
    void saveDevice(SmartDevice smartDevice);
    SmartDevice loadDevice();

    int getBindStatus();

    void clearDevice();
}
