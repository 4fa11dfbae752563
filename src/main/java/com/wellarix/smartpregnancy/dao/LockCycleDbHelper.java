/*
 * Defines the raw SQLite schema for cycle lock records: one table whose column names are public
 * fields, so LockCycleDao builds its queries and reads its cursors with the same names. The file
 * name comes from the caller, and onUpgrade leaves the schema unchanged.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LockCycleDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "lockcycledb";
    public final String tableName = "lockcycletitel";
    public final String colUid = "uid";
    public final String colStage = "stage";
    public final String colMensesDate = "mensesDate";
    public final String colMensesCycle = "mensesCycle";
    public final String colMensesDay = "mensesDay";
    public final String colFloatDay = "floatDay";
    public final String colCreateDate = "createDate";
    public final String colIsCommit = "isCommit";

    public LockCycleDbHelper(Context context, String name, int version) {
        // The database version passed to SQLiteOpenHelper is fixed at 1, whatever the version
        // argument holds.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid, stage, mensesDate and createDate are text columns, which is why LockCycleDao parses
        // uid and mensesDate back to long when reading.
        db.execSQL("create table " + tableName + " (id integer primary key autoincrement, " + colUid + " varchar(30), " + colStage + " varchar(20), " + colMensesDate + " varchar(20), " + colMensesCycle + " integer, " + colMensesDay + " integer, " + colFloatDay + " integer, " + colCreateDate + " varchar(20), " + colIsCommit + " integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
