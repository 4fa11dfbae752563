package com.wellarix.smartpregnancy.entity.ble;

/**
 * One history sample of the thermometer: its time, the two temperature channels as
 * text, the sleep state (1 deep, 0 shallow) and the movement count. Read and written as JSON.
 */
public class DeviceHistoryData {

    private String dateTime;
    private String t1;
    private String t2;
    private int sleepState;
    private int moveTimes;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public int getSleepState() {
        return sleepState;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public int getMoveTimes() {
        return moveTimes;
    }

    public void setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
    }
}
