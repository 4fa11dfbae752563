package com.wellarix.smartpregnancy.entity;

/**
 * The two wheels of a number picker (e.g. a BBT of "36" and "55"): the large and the small part.
 */
public class TwoNumberPickerBean {

    public String position_l;
    public String position_s;
}
