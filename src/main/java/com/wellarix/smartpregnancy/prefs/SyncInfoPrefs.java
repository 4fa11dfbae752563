/*
 * Stores sync state in the private "sync_info" file: typed get and put by key, the last
 * history-data time, the first-sync-ended flag, the auto-sync flag and whether a device sync
 * succeeded. getValue and putValue choose the SharedPreferences method from the simple class name
 * of the value passed, so boxed primitives and strings each reach their own accessor.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SyncInfoPrefs {

	public static final String PREFS_NAME = "sync_info";

	public static void clear(Context context) {
		getSyncPrefs(context).edit().clear().apply();
	}

	public static SharedPreferences getSyncPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	/**
	 * dvalue must be non-null, since calling getClass on null throws NullPointerException. Its
	 * type selects the getter: passing 5 boxes to Integer and calls getInt. Types other than the
	 * five names return null.
	 */
	public static Object getValue(Context context, String key, Object dvalue) {
		String clsName = dvalue.getClass().getSimpleName();
		SharedPreferences sp = getSyncPrefs(context);
		// Reading a key that was stored under another type, such as getInt on a String, makes
		// SharedPreferences throw ClassCastException.
		if ("Integer".equals(clsName))
			return sp.getInt(key, (Integer) dvalue);
		else if ("Boolean".equals(clsName))
			return sp.getBoolean(key, (Boolean) dvalue);
		else if ("String".equals(clsName))
			return sp.getString(key, (String) dvalue);
		else if ("Float".equals(clsName))
			return sp.getFloat(key, (Float) dvalue);
		else if ("Long".equals(clsName))
			return sp.getLong(key, (Long) dvalue);
		return null;
	}

	public static void putValue(Context context, String key, Object obj) {
		String clsName = obj.getClass().getSimpleName();
		SharedPreferences sp = getSyncPrefs(context);
		SharedPreferences.Editor editor = sp.edit();

		// For any other type nothing is put, but commit still runs and the file stays as it was.
		if ("Integer".equals(clsName))
			editor.putInt(key, (Integer) obj);
		else if ("Boolean".equals(clsName))
			editor.putBoolean(key, (Boolean) obj);
		else if ("String".equals(clsName))
			editor.putString(key, (String) obj);
		else if ("Float".equals(clsName))
			editor.putFloat(key, (Float) obj);
		else if ("Long".equals(clsName))
			editor.putLong(key, (Long) obj);

		// commit writes synchronously, unlike the apply used by the other setters in this class.
		editor.commit();
	}

	public static long getLastHistoryDataTime(Context context) {
		// With no stored value, the default is the current clock time, so each call returns a
		// fresh time until a value is stored.
		return getSyncPrefs(context).getLong("last_history_data_time",
				Calendar.getInstance().getTimeInMillis());
	}

	public static int getInt(Context context, String key) {
		return getSyncPrefs(context).getInt(key, 0);
	}

	public static String getString(Context context, String key) {
		return getSyncPrefs(context).getString(key, "");
	}

	public static boolean isFirstTimeSyncDataEnd(Context context) {
		// Reads true until setFirstTimeSyncDataEnd stores a value.
		return getSyncPrefs(context).getBoolean("first_time_sync_data_end",
				true);
	}

	/**
	 * Whether the device data is synced automatically ("enable_sync_data_regularly"); true until
	 * a value is stored.
	 */
	public static boolean isAutoSyncEnabled(Context context) {
		return getSyncPrefs(context).getBoolean("enable_sync_data_regularly", true);
	}

	/**
	 * 判断同步设备数据是否成功
	 */
	public static boolean isSyncDeviceSucceed(Context context) {
		return getSyncPrefs(context).getBoolean("sync_device_succeed", false);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences.Editor localEditor = getSyncPrefs(context).edit();
		localEditor.putInt(key, value);
		localEditor.apply();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor localEditor = getSyncPrefs(context).edit();
		localEditor.putString(key, value);
		localEditor.apply();
	}

	/**
	 * 设置同步设备数据是否成功
	 */
	public static void setSyncDeviceSucceed(Context context, boolean select) {
		getSyncPrefs(context).edit().putBoolean("sync_device_succeed", select)
				.apply();
	}

	public static void setLastHistoryDataTime(Context context, long time) {
		getSyncPrefs(context).edit().putLong("last_history_data_time", time)
				.apply();
	}

	public static void setFirstTimeSyncDataEnd(Context context,
			boolean enableFirstTimeSync) {
		getSyncPrefs(context).edit()
				.putBoolean("first_time_sync_data_end", enableFirstTimeSync)
				.apply();
	}

}
