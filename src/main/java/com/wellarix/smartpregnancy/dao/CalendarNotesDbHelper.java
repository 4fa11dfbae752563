/*
 * Opens a per-user SQLite database of calendar notes, named from the logged-in user's id, and
 * defines its single notes table and column names. getInstance keeps one helper for the whole
 * process until clearInstance drops it. Once the user changes, clearInstance must run before the
 * next getInstance, or the previous user's file stays in use.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;

public class CalendarNotesDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "calendarNotes";

    private static CalendarNotesDbHelper instance;

    public final String tableName = "calendarNotes";
    public final String colTime = "time";
    public final String colMCome = "mMCOME";
    public final String colSameRoom = "mSameRoom";
    public final String colWhiteColor = "mWhiteColor";
    public final String colWhiteStatus = "mWhiteStatus";

    public static CalendarNotesDbHelper getInstance(Context context) {
        if (instance == null) {
            UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(context);
            // The file name is "calendarNotes" plus the user id, so user id 42 opens
            // calendarNotes42. The check is not synchronized.
            instance = new CalendarNotesDbHelper(context, "calendarNotes" + userLoginInfo.id);
        }
        return instance;
    }

    /**
     * Only drops the reference; the helper's open database is not closed here.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 构造方法
     */
    public CalendarNotesDbHelper(Context context, String name) {
        // The version is fixed at 1, so onUpgrade runs only once this number is raised.
        super(context, name, null, 1);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + tableName + " (id integer primary key autoincrement, " + colTime + " varchar(20), " + colMCome + " varchar(20), " + colSameRoom + " varchar(20), " + colWhiteColor + " varchar(20), " + colWhiteStatus + " varchar(20))");
    }

    /**
     * 跟新表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with all its notes and recreates it empty.
        db.execSQL(" DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
