/*
 * Plain holder for a labelled value range whose bounds default to zero.
 */
package com.wellarix.smartpregnancy.calendar;

public class CycleDayInfo{
    public int minValue=0;
    public int maxValue=0;
    public String label;
}
