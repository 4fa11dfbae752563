/*
 * Keeps one long value per mode key given by the caller, in the private "know_time" file. getTime
 * returns 0 for a mode never set, and setTime writes with commit.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class KnowledgeTimePrefs {

	public static final String PREFS_NAME = "know_time";

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	public static long getTime(Context context, String mode) {
		return getPrefs(context).getLong(mode, 0);
	}

	public static void setTime(Context context, String mode, long time) {
		getPrefs(context).edit().putLong(mode, time).commit();
	}

}
