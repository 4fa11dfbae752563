package com.wellarix.smartpregnancy.entity.db;

import org.litepal.crud.LitePalSupport;

/**
 * One minute reading of the thermometer, stored through LitePal: time (yyyyMMddHHmm), the
 * temperature, the sleep state and the movement count.
 */
public class MTempreature extends LitePalSupport {

    public String date;
    public float temperature1;
    public int sleepState;
    public int moveTimes;
}
