/*
 * Keeps the thermometer description as a plain bean: no method checks or converts a value, and
 * each getter returns exactly what its setter stored, or null until set. Because every value is
 * text, code that needs a number, such as the battery level or an interval, must parse it itself
 * and handle null or non-numeric text.
 */
package com.wellarix.smartpregnancy.entity.ble;

/**
 * The bound BLE thermometer and what it reported about itself: name, MAC address, firmware and
 * hardware versions, serial number, manufacture date, state, clock, battery level, sampling
 * intervals and calibration values, all as text. Kept as JSON in DevicePrefs.
 */
public class SmartDevice {

    private String deviceName;
    /**
     * The text form of the thermometer's BLE MAC address, which identifies the bound device.
     */
    private String deviceAddress;
    private String deviceVersion;
    private String snNumber;
    private String hardwareVersion;
    private String manufactureDate;
    private String deviceState;
    /**
     * The device's own clock as it reported it, kept as text and not converted to a time value.
     */
    private String deviceClock;
    /**
     * Battery level as reported text; parse it before comparing, since text order would put "9"
     * after "10".
     */
    private String batteryLevel;
    /**
     * The four interval fields cover the temperature 1 and 2, sleep and step channels;
     * DeviceAdoptInterval carries temperature 1 and sleep as ints in seconds, here they stay text.
     */
    private String t1AdapotInterval;
    private String t2AdapotInterval;
    private String sleepAdapotInterval;
    private String stepAdapotInterval;
    /**
     * Calibration values of the two temperature channels, kept as text like the rest.
     */
    private String calibrateTemperature1;
    private String calibrateTemperature2;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getDeviceClock() {
        return deviceClock;
    }

    public void setDeviceClock(String deviceClock) {
        this.deviceClock = deviceClock;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getT1AdapotInterval() {
        return t1AdapotInterval;
    }

    public void setT1AdapotInterval(String t1AdapotInterval) {
        this.t1AdapotInterval = t1AdapotInterval;
    }

    public void setT2AdapotInterval(String t2AdapotInterval) {
        this.t2AdapotInterval = t2AdapotInterval;
    }

    public void setSleepAdapotInterval(String sleepAdapotInterval) {
        this.sleepAdapotInterval = sleepAdapotInterval;
    }

    public void setStepAdapotInterval(String stepAdapotInterval) {
        this.stepAdapotInterval = stepAdapotInterval;
    }

    public void setCalibrateTemperature1(String calibrateTemperature1) {
        this.calibrateTemperature1 = calibrateTemperature1;
    }

    public void setCalibrateTemperature2(String calibrateTemperature2) {
        this.calibrateTemperature2 = calibrateTemperature2;
    }
}
