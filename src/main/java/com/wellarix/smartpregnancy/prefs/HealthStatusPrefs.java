/*
 * Caches health-status lists, menstruation definitions and warm tips as fastjson arrays in the
 * private "meParser" file, along with a first-day string and a per-day tip-closed flag. The list
 * setters skip null or empty input so an earlier cache survives, and the list getters return null
 * when nothing is stored. The tip flag works as a pair: setTodayTipClosed writes the flag and
 * today's date string together, and isTodayTipClosed needs both. All writes use apply, which
 * returns before the data reaches disk.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.net.HealthStatusBean;
import com.wellarix.smartpregnancy.entity.net.SubListBean;
import com.wellarix.smartpregnancy.entity.net.WarmTipsBean;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.List;

public class HealthStatusPrefs {

	public static final String PREFS_NAME = "meParser";

	public static final String HEALTH_STATUS_KEY = "healthStatus";

	public static final String MENSTRUATION_DEFINE_KEY = "menstruationDefine";

	public static final String WARM_TIPS_KEY = "warmTips";
	
	public static final String HEALTH_STATE_FIRST_DAY_KEY = "HEALTH_STATE_FIRST_DAY";
	
	public static final String TODAY_TIP_CLOSED_KEY = "TODAY_TIP_CLOSED";

	/**
	 * Also removes the tip flag and its date, so isTodayTipClosed reads false afterwards.
	 */
	public static void clear(Context context) {
		getPrefs(context).edit().clear().apply();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	/**
	 * Parse exceptions from malformed stored text are not caught here and reach the caller.
	 */
	public static List<HealthStatusBean> getHealthStatus(Context context) {
		String info = getPrefs(context).getString(HEALTH_STATUS_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, HealthStatusBean.class);
	}

	public static List<SubListBean> getMenstruationDefine(Context context) {
		String info = getPrefs(context).getString(MENSTRUATION_DEFINE_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, SubListBean.class);
	}
	
	public static String getHealthStateFirstDay(Context context){
		return getPrefs(context).getString(HEALTH_STATE_FIRST_DAY_KEY, "");
	}
	/**
	 * 健康提示是否已经关闭
	 */
	public static boolean isTodayTipClosed(Context context){
		// Both parts must hold: a stored false fails at once, and a true flag paired with an older
		// date string fails the equals check, with no write needed to reset it.
		return getPrefs(context).getBoolean(TODAY_TIP_CLOSED_KEY, false)
				&& DateUtils3.getTodayString().equals(getPrefs(context).getString(TODAY_TIP_CLOSED_KEY + "_DAY", ""));
	}

	public static List<WarmTipsBean> getWarmTips(Context context) {
		String info = getPrefs(context).getString(WARM_TIPS_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, WarmTipsBean.class);
	}

	public static void setHealthStatus(Context context,
			List<HealthStatusBean> healthStatus) {
		// An empty list returns early, so it cannot overwrite a non-empty cached list.
		if ((healthStatus == null) || (healthStatus.size() == 0))
			return;
		getPrefs(context).edit()
				.putString(HEALTH_STATUS_KEY, JSON.toJSONString(healthStatus))
				.apply();
	}

	public static void setMenstruationDefine(Context context,
			List<SubListBean> menstruationDefine) {
		if ((menstruationDefine == null) || (menstruationDefine.size() == 0))
			return;
		getPrefs(context)
				.edit()
				.putString(MENSTRUATION_DEFINE_KEY,
						JSON.toJSONString(menstruationDefine)).apply();
	}
	
	public static void setHealthStateFirstDay(Context context,String startDay){
		getPrefs(context).edit().putString(HEALTH_STATE_FIRST_DAY_KEY, startDay).apply();
	}
	
	/**
	 * The flag holds for the day it is set on: isTodayTipClosed reads false again from the next day.
	 */
	public static void setTodayTipClosed(Context context,boolean close){
		// The "_DAY" key is built from TODAY_TIP_CLOSED_KEY and written in the same edit as the
		// flag, so the two are applied together.
		getPrefs(context).edit().putBoolean(TODAY_TIP_CLOSED_KEY, close)
				.putString(TODAY_TIP_CLOSED_KEY + "_DAY", DateUtils3.getTodayString()).apply();
	}

	public static void setWarmTips(Context context, List<WarmTipsBean> warmTips) {
		if ((warmTips == null) || (warmTips.size() == 0))
			return;
		getPrefs(context).edit().putString(WARM_TIPS_KEY, JSON.toJSONString(warmTips)).apply();
	}

}
