package com.wellarix.smartpregnancy.entity;

/**
 * One bar of the sleep chart: the day of month shown under it (date), deep, shallow and awake
 * hours, the filler height of a day without sleep (nullSleep), the full day (dayString,
 * yyyyMMdd), fall-asleep and wake-up times, a quality text, and the minutes of the night.
 * Cached as JSON, so every value is a public field.
 */
public class SeelpInfo {

    public String date;
    public float deepSleep;
    public float shallowSleep;
    public float clearHead;
    public float nullSleep;
    public String dayString;
    public String startSleepTime;
    public String stopSleepTime;
    public String sleepStatus;
    public int totalTime;
    public int deepTime;
    public int shallowTime;
    public int wakeTime;

    public SeelpInfo() {
    }

    public SeelpInfo(String date, float deepSleep, float shallowSleep, float clearHead, float nullSleep,
                     String dayString, String startSleepTime, String stopSleepTime, String sleepStatus,
                     int totalTime, int deepTime, int shallowTime, int wakeTime) {
        this.date = date;
        this.deepSleep = deepSleep;
        this.shallowSleep = shallowSleep;
        this.clearHead = clearHead;
        this.nullSleep = nullSleep;
        this.dayString = dayString;
        this.startSleepTime = startSleepTime;
        this.stopSleepTime = stopSleepTime;
        this.sleepStatus = sleepStatus;
        this.totalTime = totalTime;
        this.deepTime = deepTime;
        this.shallowTime = shallowTime;
        this.wakeTime = wakeTime;
    }

    public String getDate() {
        return date;
    }

    public float getDeepSleep() {
        return deepSleep;
    }

    public float getShallowSleep() {
        return shallowSleep;
    }

    public float getClearHead() {
        return clearHead;
    }
}
