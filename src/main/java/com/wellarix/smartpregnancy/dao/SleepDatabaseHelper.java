/*
 * Creates the per-user SQLite database holding one sleepInfo table, which SleepInfoDao reads back
 * with a raw query.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SleepDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Passes a null cursor factory, so SQLite's default cursors are used; the version number
     * decides whether onCreate or onUpgrade runs when the database is first opened.
     */
    public SleepDatabaseHelper(String databaseName, Context context, int version) {
        super(context, databaseName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not yet exist. Every column except the id is declared
        // varchar(20), including the sleepInfoList JSON, and SQLite does not enforce that length.
        String sql =
                "create table sleepInfo (" +
                        "id integer primary key autoincrement ," +
                        "date varchar(20)," +
                        " startSleepTime varchar(20)," +
                        " stopSleepTime varchar(20)," +
                        " totalTime varchar(20)," +
                        " deepTime varchar(20)," +
                        " sleepStatus varchar(20)," +
                        " shallowTime varchar(20)," +
                        " wakeTime varchar(20)," +
                        " sleepInfoList varchar(20))";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
