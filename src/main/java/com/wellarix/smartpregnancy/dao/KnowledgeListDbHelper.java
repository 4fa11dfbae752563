/*
 * Creates the knowledgelist table in the knowledgecollectionList.db file, with an autoincrement id
 * and every data column declared as varchar(20).
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KnowledgeListDbHelper extends SQLiteOpenHelper{
	

	/**
	 * The caller picks the version. Raising it calls onUpgrade, which leaves the existing schema
	 * and rows as they are.
	 */
	public KnowledgeListDbHelper(Context context, int version){
		super(context, "knowledgecollectionList.db", null, version);
	}
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table knowledgelist (" +
				"id integer primary key autoincrement ," +
				"class_id varchar(20) ," +
				"knowledge_id varchar(20) ," +
				"title varchar(20)," +
				"display_image varchar(20)," +
				"brief varchar(20)," +
				"create_time varchar(20)," +
				"clicks_no varchar(20)," +
				"version_no varchar(20)," +
				"view_url varchar(20)) ");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
