/*
 * Opens a per-user SQLite database named after the table plus the login id, holding one
 * calendar-notes table with a time column and four note columns, all declared as text. getInstance
 * keeps one helper across calls until releaseInstance clears it.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;

/**
 * 临时的日历笔记数据库助手
 *
 */

public class TemporaryCalendarNotesHelper extends SQLiteOpenHelper {
	// 数据库版本
	private static final int VERSION = 1;
	// 表名
	public static final String TABLE_NAME = "temporarycalendarNotes";
    // 列名
    public final String COLUMN_TIME = "time";
    public final String COLUMN_COME = "mMCOME";
    public final String COLUMN_SAME_ROOM = "mSameRoom";
    public final String COLUMN_WHITE_COLOR = "mWhiteColor";
    public final String COLUMN_WHITE_STATUS = "mWhiteStatus";
    // 表名
    public final String tableName = TABLE_NAME;
    private static TemporaryCalendarNotesHelper helper;
    public TemporaryCalendarNotesHelper(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    /**
     * The login id is read only when the helper is first built, so releaseInstance must run after
     * an account switch, or the earlier user's database stays in use. Example: id 12 gives a
     * database named temporarycalendarNotes12.
     */
    public static TemporaryCalendarNotesHelper getInstance(Context context) {
        if (helper == null) {
            UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(context);
            helper = new TemporaryCalendarNotesHelper(context, TABLE_NAME +
                    userLoginInfo.id);
        }
        return helper;
    }
    public static void releaseInstance() {
        if (helper != null) {
            helper = null;
        }
    }
    /**
     * Runs only when the database is new; tableName holds the same value as TABLE_NAME.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
        // 建表
		String sql = "create table " + tableName + " (" +
				"id integer primary key autoincrement, " +
                COLUMN_TIME + " varchar(20), " +
                COLUMN_COME + " varchar(20), " +
                COLUMN_SAME_ROOM + " varchar(20), " +
                COLUMN_WHITE_COLOR + " varchar(20), " +
                COLUMN_WHITE_STATUS + " varchar(20)" +
                ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored note; onCreate then rebuilds it empty at the
        // new version.
        String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
	}

}
