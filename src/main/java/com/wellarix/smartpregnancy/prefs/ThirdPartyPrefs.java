/*
 * Stores QQ, Sina and WeChat login ids as strings in the private "third_party_state" file. Each
 * getter returns "" when its id is unset, and each setter writes with commit. The class extends
 * SyncInfoPrefs, so the inherited static helpers still act on the "sync_info" file, not this one.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdPartyPrefs extends SyncInfoPrefs {

	/** 第三方登陆信息存储文件名 */
	private static String THIRD_PARTY_PREFS_NAME = "third_party_state";

	/** QQ登陆id key */
	private static String QQ_ID_KEY = "qqid";

	/** 新浪登陆id key */
	private static String SINA_ID_KEY = "sinaid";

	/** 微信登陆id key */
	private static String WECHAT_ID_KEY = "wechatid";

	/**
	 * Clears only the third-party ids, leaving the sync_info data reached through the parent's
	 * static methods alone.
	 */
	public static void clearThirdPartyState(Context context) {
		getThirdPartyPrefs(context).edit().clear().commit();
	}

	public static String getQqId(Context context) {
		return getThirdPartyPrefs(context).getString(QQ_ID_KEY, "");
	}

	public static String getSinaId(Context context) {
		return getThirdPartyPrefs(context).getString(SINA_ID_KEY, "");
	}

	private static SharedPreferences getThirdPartyPrefs(Context context) {
		return context.getSharedPreferences(THIRD_PARTY_PREFS_NAME, context.MODE_PRIVATE);
	}

	public static String getWechatId(Context context) {
		return getThirdPartyPrefs(context).getString(WECHAT_ID_KEY, "");
	}

	public static void setQqId(Context context, String qqId) {
		getThirdPartyPrefs(context).edit().putString(QQ_ID_KEY, qqId).commit();
	}

	public static void setSinaId(Context context, String sinaId) {
		getThirdPartyPrefs(context).edit().putString(SINA_ID_KEY, sinaId)
				.commit();
	}

	public static void setWechatId(Context context, String wechatId) {
		getThirdPartyPrefs(context).edit()
				.putString(WECHAT_ID_KEY, wechatId).commit();
	}

}
