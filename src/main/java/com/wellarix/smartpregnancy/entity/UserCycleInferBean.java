package com.wellarix.smartpregnancy.entity;

/**
 * The cycle inference for one day: the phase, the pregnancy rate, the next phase and the days
 * until it.
 */
public class UserCycleInferBean {

    public String date;
    public String currentCycle;
    public String pregnancyRate;
    public String nextCycle;
    public int nextCycleInstance;
}
