package com.wellarix.smartpregnancy.entity;

/**
 * Age at the first period, as shown ("13岁").
 */
public class FirstMenstruationAge {

    public String value;
}
