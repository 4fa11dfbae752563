package com.wellarix.smartpregnancy.entity;

/**
 * The daily tip: the day, the mood, what is and is not advised, and the address of a page that
 * explains the mood.
 */
public class MeFragmentTipInfo {

    public String date;
    public String mood;
    public String suitable;
    public String notSuitable;
    public String moodDescUrl;
}
