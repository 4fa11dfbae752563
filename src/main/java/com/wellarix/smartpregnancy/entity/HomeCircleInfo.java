package com.wellarix.smartpregnancy.entity;

/**
 * What the home cycle ring shows for a day: the two text lines, the cycle length, the day within
 * the cycle (0-based) and the ovulation day within it.
 */
public class HomeCircleInfo {

    public String circleTitleTop;
    public String circleTitleBottom;
    public int cycleDays;
    public int cycleWhichDay;
    public int ovulateWhichDay;
}
