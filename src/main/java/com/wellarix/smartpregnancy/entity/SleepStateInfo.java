package com.wellarix.smartpregnancy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One night of sleep computed from the thermometer: the day, fall-asleep and wake-up times
 * (yyyyMMddHHmm), total/deep/shallow/awake minutes, a quality text and the segments.
 */
public class SleepStateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String date;
    public String startSleepTime;
    public String stopSleepTime;
    public int totalTime;
    public int deepTime;
    public int shallowTime;
    public int wakeTime;
    public String sleepStatus;
    public List<SleepInfo> sleepInfoList;
}
