package com.wellarix.smartpregnancy.ble;

/**
 * Told about the thermometer's battery as reported during a connection: the three low levels, and
 * the level below which no sync is possible.
 */
public interface BleSyncListener {
    void onSyncUnavailable();

    void onBatteryLevel1();

    void onBatteryLevel2();

    void onBatteryLevel3();
}
