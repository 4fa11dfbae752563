package com.wellarix.smartpregnancy.entity.calendarnotes;

/**
 * One day cell of the calendar: the cycle tag (mStage, -1 for none), same room (1 yes, 0 no),
 * discharge colour and status (0-2), each -1 while not recorded, whether anything is recorded
 * for the day, and whether the cell is the selected one.
 */
public class UserCalendarNotes {

    public int mStage = -1;
    public int mSameRoom = -1;
    public int mWhiteColor = -1;
    public int mWhiteStatus = -1;
    public boolean mIsRecorded;
    public boolean mItemPressed;
}
