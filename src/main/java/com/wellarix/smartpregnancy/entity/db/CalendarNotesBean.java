package com.wellarix.smartpregnancy.entity.db;

/**
 * One day's calendar note as the screens use it: the day (mTime, yyyy-MM-dd), period came
 * (mMCome, "1"), same room, and the discharge colour and status. A field not recorded is "", as
 * the screens compare the fields with equals.
 */
public class CalendarNotesBean {

    public String mTime;
    public String mMCome = "";
    public String mSameRoom = "";
    public String mWhiteColor = "";
    public String mWhiteStatus = "";
}
