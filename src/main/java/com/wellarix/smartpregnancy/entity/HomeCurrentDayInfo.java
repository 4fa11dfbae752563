/*
 * Holds one home-screen day and flattens it, together with its nested ring data, into a Parcel and
 * back. writeToParcel writes the four day strings, then the two ring texts and the three ring
 * ints, and the Parcel constructor reads them back in that same order. A Parcel has no field
 * names, so a new field must be written and read at the same position in both methods, or every
 * later value shifts into the wrong field.
 */
package com.wellarix.smartpregnancy.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the home screen: the date (yyyyMMdd), BBT text, sleep hours text, the ring colour
 * ("#rrggbb") and the ring data. Parcelable so the list survives in the fragment's saved state.
 */
public class HomeCurrentDayInfo implements Parcelable {

    public String date;
    public String bbt;
    public String sleepHours;
    public String backgroundColor;
    /**
     * Created with the object, so the Parcel constructor can fill the ring fields directly without
     * a null check; it is never null unless a caller replaces it.
     */
    public HomeCircleInfo homecircleInfo = new HomeCircleInfo();

    public HomeCurrentDayInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: strings first, then the three ring
     * ints.
     */
    protected HomeCurrentDayInfo(Parcel in) {
        date = in.readString();
        bbt = in.readString();
        sleepHours = in.readString();
        backgroundColor = in.readString();
        homecircleInfo.circleTitleTop = in.readString();
        homecircleInfo.circleTitleBottom = in.readString();
        homecircleInfo.cycleDays = in.readInt();
        homecircleInfo.cycleWhichDay = in.readInt();
        homecircleInfo.ovulateWhichDay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(bbt);
        dest.writeString(sleepHours);
        dest.writeString(backgroundColor);
        dest.writeString(homecircleInfo.circleTitleTop);
        dest.writeString(homecircleInfo.circleTitleBottom);
        dest.writeInt(homecircleInfo.cycleDays);
        dest.writeInt(homecircleInfo.cycleWhichDay);
        dest.writeInt(homecircleInfo.ovulateWhichDay);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * The Parcelable mechanism looks up this static field by name to rebuild instances; newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Creator<HomeCurrentDayInfo> CREATOR = new Creator<HomeCurrentDayInfo>() {
        @Override
        public HomeCurrentDayInfo createFromParcel(Parcel in) {
            return new HomeCurrentDayInfo(in);
        }

        @Override
        public HomeCurrentDayInfo[] newArray(int size) {
            return new HomeCurrentDayInfo[size];
        }
    };
}
