/*
 * Keeps one-time launch flags in the private "APP_FIRST_LOAD" preferences file. First load, first
 * home, first use and first binding read true until a setter stores false, while the
 * database-update flag reads false until set. getValue and putValue give plain string storage in
 * the same file under any key the caller chooses. The boolean setters use commit, which writes
 * synchronously, and putValue uses apply, which returns at once and writes in the background.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppFirstLoadPrefs {

	public static final String UPDATE_DB_STATE_KEY = "update_db_state";

	public static final String FIRST_HOME_KEY = "is_first_home";

	/**
	 * The first-use and first-binding keys are private, so code outside this class reaches them
	 * through isFirstUse/setFirstUse and isFirstBinding/setFirstBinding.
	 */
	private static final String FIRST_USE_KEY = "is_first_use";

	private static final String FIRST_BINDING_KEY = "is_first_binding";

	public static final String PREFS_NAME = "APP_FIRST_LOAD";

	public static final String FIRST_LOAD_KEY = "isFirstLoad";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	/**
	 * Missing keys read as "", so a stored empty string and an absent key look the same.
	 */
	public static String getValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static boolean isFirstBinding(Context context) {
		return getPrefs(context).getBoolean(FIRST_BINDING_KEY, true);
	}

	public static boolean isFirstHome(Context context) {
		return getPrefs(context).getBoolean(FIRST_HOME_KEY, true);
	}

	public static boolean isFirstLoad(Context context) {
		return getPrefs(context).getBoolean(FIRST_LOAD_KEY, true);
	}

	public static boolean isFirstUse(Context context) {
		return getPrefs(context).getBoolean(FIRST_USE_KEY, true);
	}

	public static boolean isUpdateDbState(Context context) {
		return getPrefs(context).getBoolean(UPDATE_DB_STATE_KEY, false);
	}

	public static void putValue(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static void setFirstBinding(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(FIRST_BINDING_KEY, flag).commit();
	}

	public static void setFirstHome(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(FIRST_HOME_KEY, flag).commit();
	}

	public static void setFirstUse(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(FIRST_USE_KEY, flag).commit();
	}

	public static void setUpdateDbState(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean(UPDATE_DB_STATE_KEY, flag).commit();
	}

	public static void setFirstLoad(Context context, boolean firstLoad) {
		// app第一次启动
		getPrefs(context).edit().putBoolean(FIRST_LOAD_KEY, firstLoad)
				.commit();
	}

}
