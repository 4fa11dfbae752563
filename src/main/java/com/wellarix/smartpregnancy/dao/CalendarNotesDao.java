/*
 * Stores and reads per-day calendar notes, each keyed by its time string. Saves, deletes and time
 * lookups go through LitePal's CalendarNotesDB model, while queryAll and getCount read a raw
 * SQLite table through CalendarNotesDbHelper. Beans are copied field by field into CalendarNotesDB
 * rows on save and back out on read.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesDB;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class CalendarNotesDao{
	/**
	 * Set only by open. close throws if open never ran, while queryAll and getCount catch that
	 * failure and return an empty list or 0.
	 */
	private CalendarNotesDbHelper dbHelper;
	
	public CalendarNotesDao(Context context){
	}
	
	public void open(){
		dbHelper = CalendarNotesDbHelper.getInstance(ResourceUtils.getAppContext());
	}
	
	public void close(){
		dbHelper.close();
	}
	
	public void save(CalendarNotesBean calendarNotesBean){
		CalendarNotesDB calendarNotesDB = new CalendarNotesDB(calendarNotesBean.mTime,
				calendarNotesBean.mMCome, calendarNotesBean.mSameRoom, calendarNotesBean.mWhiteColor, calendarNotesBean.mWhiteStatus);
		// saveOrUpdate with mTime as the condition updates the row for that day if one exists and
		// inserts otherwise, so saving the same day twice does not add a second row.
		calendarNotesDB.saveOrUpdate("mTime =?", calendarNotesDB.getTime());
	}

	/**
	 * 批量保存
	 */
	public void saveAll( List<CalendarNotesBean> calendarNotesBeanList){

		// A null or empty list writes nothing.
		if (calendarNotesBeanList!=null&&calendarNotesBeanList.size()!=0){
			for (CalendarNotesBean calendarNotesBean:calendarNotesBeanList) {
				CalendarNotesDB calendarNotesDB = new CalendarNotesDB(calendarNotesBean.mTime,
						calendarNotesBean.mMCome, calendarNotesBean.mSameRoom, calendarNotesBean.mWhiteColor, calendarNotesBean.mWhiteStatus);
				// Each item is upserted on its own, so a later item with the same time overwrites
				// an earlier one.
				calendarNotesDB.saveOrUpdate("mTime =?", calendarNotesDB.getTime());
				System.out.println("同步日历数据："+calendarNotesDB.getTime());
			}

		}

	}

	/**
	 * 删除全部数据
	 */
	public void deleteAll(){
		LitePal.deleteAll(CalendarNotesDB.class);

	}

	public ArrayList<CalendarNotesBean> loadAll(){
		return null;
	}

	public List<CalendarNotesDB> queryAll(){
		List<CalendarNotesDB> list = new ArrayList<>();

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Column names come from the helper's fields, so they must match the table built in
			// CalendarNotesDbHelper.onCreate. Any exception, such as a missing table, is printed
			// and the rows read so far are returned.
			Cursor cursor = db.rawQuery("select * from " + dbHelper.tableName, null);
			while (cursor.moveToNext()){
				CalendarNotesBean calendarNotesBean = new CalendarNotesBean();
				calendarNotesBean.mTime = cursor.getString(cursor.getColumnIndex(dbHelper.colTime));
				calendarNotesBean.mMCome = cursor.getString(cursor.getColumnIndex(dbHelper.colMCome));
				calendarNotesBean.mSameRoom = cursor.getString(cursor.getColumnIndex(dbHelper.colSameRoom));
				calendarNotesBean.mWhiteColor = cursor.getString(cursor.getColumnIndex(dbHelper.colWhiteColor));
				calendarNotesBean.mWhiteStatus = cursor.getString(cursor.getColumnIndex(dbHelper.colWhiteStatus));
				list.add(new CalendarNotesDB(calendarNotesBean.mTime,
						calendarNotesBean.mMCome, calendarNotesBean.mSameRoom, calendarNotesBean.mWhiteColor, calendarNotesBean.mWhiteStatus));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<CalendarNotesBean> queryFromTime(String startTime){
		List<CalendarNotesBean> list = new ArrayList<CalendarNotesBean>();

		// Matches on string comparison of mTime, inclusive of startTime, so the order is
		// chronological only when time strings are fixed-width and most-significant first, such as
		// a zero-padded year-month-day form.
		List<CalendarNotesDB> calendarNotesBeanList = LitePal.where("mTime >=?",startTime).order("mTime").find(CalendarNotesDB.class);
		for(CalendarNotesDB quertDB : calendarNotesBeanList){
			CalendarNotesBean calendarNotesBean = new CalendarNotesBean();
			calendarNotesBean.mMCome = quertDB.getMCome();
			calendarNotesBean.mSameRoom = quertDB.getSameRoom();
			calendarNotesBean.mTime = quertDB.getTime();
			calendarNotesBean.mWhiteColor = quertDB.getWhiteColor();
			calendarNotesBean.mWhiteStatus = quertDB.getWhiteStatus();
			list.add(calendarNotesBean);
		}
		return list;
	}

	public CalendarNotesBean findByTime (String time){
		CalendarNotesBean calendarNotesBean = null;
		// When several rows share the time, each pass overwrites the bean, so the last row found
		// is returned. The result is null when none match.
		List<CalendarNotesDB> calendarNotesDB = LitePal.where("mTime =?", time).order("mTime").find(CalendarNotesDB.class);
		for (CalendarNotesDB db :
				calendarNotesDB) {
			 calendarNotesBean = new CalendarNotesBean();
			calendarNotesBean.mMCome = db.getMCome();
			calendarNotesBean.mSameRoom = db.getSameRoom();
			calendarNotesBean.mTime = db.getTime();
			calendarNotesBean.mWhiteColor = db.getWhiteColor();
			calendarNotesBean.mWhiteStatus = db.getWhiteStatus();
		}
		return calendarNotesBean;
	}

	public int getCount(){
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Counts rows by loading them all into a cursor; TABLE_NAME holds the same name as
			// tableName. Any exception leaves count at 0.
			Cursor cursor = db.rawQuery("select * from " + CalendarNotesDbHelper.TABLE_NAME, null);
			if (cursor != null){
				count = cursor.getCount();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
}
