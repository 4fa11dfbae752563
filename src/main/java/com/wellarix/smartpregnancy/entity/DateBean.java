package com.wellarix.smartpregnancy.entity;

/**
 * A calendar day as picked in a date wheel. monthOfYears is 0-based, as in java.util.Calendar.
 */
public class DateBean {

    public int years;
    public int monthOfYears;
    public int dayOfMonths;
}
