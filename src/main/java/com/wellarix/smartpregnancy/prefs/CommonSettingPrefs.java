/*
 * Holds general user settings in the private "commensetting" file. This covers two booleans,
 * receiving messages and periodic push, both true until set, and the "gp" string, which reads ""
 * until set. Setters use commit, so the write has finished when they return.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonSettingPrefs {

	public static final String PREFS_NAME = "commensetting";

	/** 是否接收信息 */
	public static final String RECEIVE_KEY = "receive";

	/** 勿打扰模式 */
	public static final String DISTURB_KEY = "disturb";

	public static final String _2G3G_KEY = "_2g3g";

	public static final String WRITETIME_KEY = "writeTime";

	public static final String HIGTHIMAGE_KEY = "higthimage";

	public static final String GP_KEY = "gp";

	public static final String PERIODIC_PUSH_KEY = "periodic_push_key";

	/**
	 * Removes every key in this file, so receive and periodic push fall back to their default of
	 * true.
	 */
	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	/**
	 * An unset value and a stored empty string both read as "".
	 */
	public static String getGp(Context context) {
		return getPrefs(context).getString(GP_KEY, "");
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	public static boolean isPeriodicPush(Context context) {
		return getPrefs(context).getBoolean(PERIODIC_PUSH_KEY, true);
	}

	public static boolean isReceive(Context context) {
		return getPrefs(context).getBoolean(RECEIVE_KEY, true);
	}

	public static void setPeriodicPush(Context context, boolean open) {
		getPrefs(context).edit().putBoolean(PERIODIC_PUSH_KEY, open).commit();
	}

	public static void setGp(Context context, String value) {
		getPrefs(context).edit().putString(GP_KEY, value).commit();
	}

	public static void setReceive(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(RECEIVE_KEY, value).commit();
	}

	public static void noop() {
	}

}
