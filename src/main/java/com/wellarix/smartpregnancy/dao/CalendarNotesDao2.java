package com.wellarix.smartpregnancy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline queue of calendar notes: notes saved while the network is down wait in the
 * per-user table of TemporaryCalendarNotesHelper, one row per day (mTime), until CommitService
 * uploads them (loadAll) and removes them from the queue (markUploaded). The helper is opened on first use,
 * or by open().
 */
public class CalendarNotesDao2 {
	private final Context context;
	private TemporaryCalendarNotesHelper dbHelper;
	private volatile List<CalendarNotesBean> loaded;

	public CalendarNotesDao2(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void open() {
		dbHelper = TemporaryCalendarNotesHelper.getInstance(context);
	}

	private TemporaryCalendarNotesHelper helper() {
		if (dbHelper == null) {
			open();
		}
		return dbHelper;
	}

	/**
	 * Queues the note, replacing a queued note of the same day.
	 */
	public void save(CalendarNotesBean calendarNotesBean) {
		TemporaryCalendarNotesHelper h = helper();
		ContentValues values = new ContentValues();
		values.put(h.COLUMN_TIME, calendarNotesBean.mTime);
		values.put(h.COLUMN_COME, calendarNotesBean.mMCome);
		values.put(h.COLUMN_SAME_ROOM, calendarNotesBean.mSameRoom);
		values.put(h.COLUMN_WHITE_COLOR, calendarNotesBean.mWhiteColor);
		values.put(h.COLUMN_WHITE_STATUS, calendarNotesBean.mWhiteStatus);
		SQLiteDatabase db = h.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(h.tableName, h.COLUMN_TIME + " = ?", new String[]{calendarNotesBean.mTime});
			db.insert(h.tableName, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The queued notes, oldest day first.
	 */
	public List<CalendarNotesBean> loadAll() {
		TemporaryCalendarNotesHelper h = helper();
		List<CalendarNotesBean> list = new ArrayList<CalendarNotesBean>();
		Cursor cursor = h.getReadableDatabase().query(h.tableName, null, null, null, null, null,
				h.COLUMN_TIME);
		try {
			while (cursor.moveToNext()) {
				CalendarNotesBean bean = new CalendarNotesBean();
				bean.mTime = cursor.getString(cursor.getColumnIndex(h.COLUMN_TIME));
				bean.mMCome = cursor.getString(cursor.getColumnIndex(h.COLUMN_COME));
				bean.mSameRoom = cursor.getString(cursor.getColumnIndex(h.COLUMN_SAME_ROOM));
				bean.mWhiteColor = cursor.getString(cursor.getColumnIndex(h.COLUMN_WHITE_COLOR));
				bean.mWhiteStatus = cursor.getString(cursor.getColumnIndex(h.COLUMN_WHITE_STATUS));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		loaded = new ArrayList<CalendarNotesBean>(list);
		return list;
	}

	/**
	 * The queued notes as LitePal rows, for moving them into the main notes table.
	 */
	public List<CalendarNotesDB> queryAll() {
		List<CalendarNotesDB> list = new ArrayList<CalendarNotesDB>();
		for (CalendarNotesBean bean : loadAll()) {
			list.add(new CalendarNotesDB(bean.mTime, bean.mMCome, bean.mSameRoom, bean.mWhiteColor,
					bean.mWhiteStatus));
		}
		return list;
	}

	public int getCount() {
		TemporaryCalendarNotesHelper h = helper();
		Cursor cursor = h.getReadableDatabase().rawQuery("select count(*) from " + h.tableName, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Removes the notes last returned by loadAll once they are on the server.
	 */
	public void markUploaded() {
		TemporaryCalendarNotesHelper h = helper();
		SQLiteDatabase db = h.getWritableDatabase();
		List<CalendarNotesBean> uploaded = loaded;
		if (uploaded == null) {
			db.delete(h.tableName, null, null);
			return;
		}
		db.beginTransaction();
		try {
			for (CalendarNotesBean bean : uploaded) {
				List<String> args = new ArrayList<String>();
				String where = match(h.COLUMN_TIME, bean.mTime, args)
						+ " AND " + match(h.COLUMN_COME, bean.mMCome, args)
						+ " AND " + match(h.COLUMN_SAME_ROOM, bean.mSameRoom, args)
						+ " AND " + match(h.COLUMN_WHITE_COLOR, bean.mWhiteColor, args)
						+ " AND " + match(h.COLUMN_WHITE_STATUS, bean.mWhiteStatus, args);
				db.delete(h.tableName, where, args.toArray(new String[args.size()]));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static String match(String column, String value, List<String> args) {
		if (value == null) {
			return column + " IS NULL";
		}
		args.add(value);
		return column + " = ?";
	}
}
