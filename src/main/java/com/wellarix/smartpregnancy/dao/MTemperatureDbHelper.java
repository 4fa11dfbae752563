/*
 * Builds a caller-named SQLite file with two tables. mtemperature holds date, temperature1,
 * sleepState and moveTimes. dayBBT holds per-day bbt values with type, isAdorn and isFever flags,
 * two range columns and isCommitServer. Every data column is varchar(20).
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MTemperatureDbHelper extends SQLiteOpenHelper{
	

	public MTemperatureDbHelper(String name, Context context, int version){
		super(context, name, null, version);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table mtemperature (" +
				"id integer primary key autoincrement ," +
				"date varchar(20), " +
				"temperature1 varchar(20), " +
				"sleepState varchar(20), " +
				"moveTimes varchar(20))" );

		// Both tables are created in the same onCreate call, so they appear together the first
		// time the file is opened. The empty onUpgrade leaves both unchanged after a version rise.
		db.execSQL("create table dayBBT (" +
				"id integer primary key autoincrement ," +
				"day varchar(20), " +
				"bbt varchar(20), " +
				"type varchar(20), " +
				"isAdorn varchar(20), " +
				"isFever varchar(20), " +
				"tiemRange varchar(20), " +
				"bbtRange varchar(20), " +
				"isCommitServer varchar(20))" );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
