package com.wellarix.smartpregnancy.entity.db;

import org.litepal.crud.LitePalSupport;

/**
 * One day's calendar note, stored through LitePal: the day (mTime, yyyy-MM-dd), whether the
 * period came, same room, and the discharge colour and status ("1"/"-1" style flags).
 */
public class CalendarNotesDB extends LitePalSupport {

    private String mTime;
    private String mMCome;
    private String mSameRoom;
    private String mWhiteColor;
    private String mWhiteStatus;

    public CalendarNotesDB() {
    }

    public CalendarNotesDB(String time, String mCome, String sameRoom, String whiteColor, String whiteStatus) {
        this.mTime = time;
        this.mMCome = mCome;
        this.mSameRoom = sameRoom;
        this.mWhiteColor = whiteColor;
        this.mWhiteStatus = whiteStatus;
    }

    public String getTime() {
        return mTime;
    }

    public String getMCome() {
        return mMCome;
    }

    public String getSameRoom() {
        return mSameRoom;
    }

    public String getWhiteColor() {
        return mWhiteColor;
    }

    public String getWhiteStatus() {
        return mWhiteStatus;
    }
}
