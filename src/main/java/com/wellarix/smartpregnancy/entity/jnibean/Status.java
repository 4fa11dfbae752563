package com.wellarix.smartpregnancy.entity.jnibean;

/**
 * The cycle algorithm's verdict on one day: menstruation 1 when a period starts that day,
 * ovulation 1 when it is the ovulation day.
 */
public class Status {

    public int menstruation;
    public int ovulation;
}
