package com.wellarix.smartpregnancy.entity;

/**
 * A value picked from a number wheel (period length "5天", cycle length "28天", ...): the shown
 * text and its position in the wheel.
 */
public class MenstruationDay {

    public int position;
    public String value;
}
