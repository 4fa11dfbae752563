package com.wellarix.smartpregnancy.entity.net;

/** Position in the cycle that a tip belongs to. */
public class PersentBean {
    public int period;
    public int period_area;
    public int period_day;
}
