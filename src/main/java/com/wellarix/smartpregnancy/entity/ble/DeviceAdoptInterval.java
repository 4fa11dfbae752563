package com.wellarix.smartpregnancy.entity.ble;

/**
 * The sampling intervals (seconds) the thermometer announced for its temperature and sleep
 * channels.
 */
public class DeviceAdoptInterval {

    public int t1AdoptInterval;
    public int sleepAdoptInterval;
}
