package com.wellarix.smartpregnancy.entity.db;

/**
 * One sleep sample of a history transfer: its time, the sleep state (1 deep, 0 shallow) and the
 * movement count.
 */
public class SleepBean {

    private String time;
    private int sleepState;
    private int moveTimes;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
