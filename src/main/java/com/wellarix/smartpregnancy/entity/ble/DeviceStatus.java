package com.wellarix.smartpregnancy.entity.ble;

/**
 * Progress of the device jobs (scan, bind, sync, firmware update), shared through
 * SmartPregnancyApplication.deviceStatus.
 */
public class DeviceStatus {

    public enum State {
        DISABLE, START, DOING, SUCCEED, FAILED
    }

    public State scanState = State.DISABLE;
    public State boundState = State.DISABLE;
    public State syncState = State.DISABLE;
    public State otaState = State.DISABLE;
}
