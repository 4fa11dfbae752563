/*
 * Flat stored form of SleepStateInfo: the same values, except that the segment list is held as one
 * JSON string so the whole night fits in one row. The setters return this for chaining before a
 * save.
 */
package com.wellarix.smartpregnancy.entity.db;

import org.litepal.crud.LitePalSupport;

/**
 * One night of sleep, stored through LitePal: the day, fall-asleep and wake-up times, the
 * total/deep/shallow/awake minutes, a quality text and the segments as a JSON array of SleepInfo.
 */
public class SleepDB extends LitePalSupport {

    /**
     * The night's day key; the fall-asleep and wake-up times below are yyyyMMddHHmm text, as in
     * SleepStateInfo.
     */
    private String date;
    private String startSleepTime;
    private String stopSleepTime;
    /**
     * Minutes of the night; totalTime is stored separately and is not computed here from the deep,
     * shallow and awake parts.
     */
    private int totalTime;
    private int deepTime;
    private int shallowTime;
    private int wakeTime;
    private String sleepStatus;
    /**
     * JSON array of SleepInfo objects with the keys s, e, t and l; parse it back into SleepInfo to
     * use the segments, and keep those keys unchanged or stored rows stop matching.
     */
    private String sleepInfoList;

    public String getDate() {
        return date;
    }

    public SleepDB setDate(String date) {
        this.date = date;
        return this;
    }

    public String getStartSleepTime() {
        return startSleepTime;
    }

    public SleepDB setStartSleepTime(String startSleepTime) {
        this.startSleepTime = startSleepTime;
        return this;
    }

    public String getStopSleepTime() {
        return stopSleepTime;
    }

    public SleepDB setStopSleepTime(String stopSleepTime) {
        this.stopSleepTime = stopSleepTime;
        return this;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public SleepDB setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public SleepDB setDeepTime(int deepTime) {
        this.deepTime = deepTime;
        return this;
    }

    public int getShallowTime() {
        return shallowTime;
    }

    public SleepDB setShallowTime(int shallowTime) {
        this.shallowTime = shallowTime;
        return this;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public SleepDB setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime;
        return this;
    }

    public String getSleepStatus() {
        return sleepStatus;
    }

    public SleepDB setSleepStatus(String sleepStatus) {
        this.sleepStatus = sleepStatus;
        return this;
    }

    public String getSleepInfoList() {
        return sleepInfoList;
    }

    /**
     * Stores the text as given; the caller serialises the list, and nothing here checks that it is
     * valid JSON.
     */
    public SleepDB setSleepInfoList(String sleepInfoList) {
        this.sleepInfoList = sleepInfoList;
        return this;
    }
}
