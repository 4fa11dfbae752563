package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts of new ovulation and sleep results not yet seen, shown as red dots; the "red_dot"
 * preferences file. Opening the page sets its count back to 0.
 */
public class RedDotStore {

	public static final String PREFS_NAME = "red_dot";

	public static final String OVULATION_COUNT_KEY = "ovulation_count";

	public static final String SLEEP_COUNT_KEY = "sleep_count";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getOvulationCount(Context context) {
		return getPrefs(context).getInt(OVULATION_COUNT_KEY, 0);
	}

	public static void setOvulationCount(Context context, int count) {
		getPrefs(context).edit().putInt(OVULATION_COUNT_KEY, count).apply();
	}

	public static int getSleepCount(Context context) {
		return getPrefs(context).getInt(SLEEP_COUNT_KEY, 0);
	}

	public static void setSleepCount(Context context, int count) {
		getPrefs(context).edit().putInt(SLEEP_COUNT_KEY, count).apply();
	}
}
