/*
 * Caches calendar tag items as a JSON array under one key in the private "calendar_info" file,
 * opening the preferences afresh on each call.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.net.CalendarTagItem;

import java.util.List;

public class CalendarInfoPrefs {

	public static final String PREFS_NAME = "calendar_info";

	public static final String CALENDAR_TAG_KEY = "calendar_tag";

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	public static List<CalendarTagItem> getCalendarTags(Context context) {
		String info = context.getSharedPreferences(PREFS_NAME,
				context.MODE_PRIVATE).getString(CALENDAR_TAG_KEY, "");
		if (info.equals(""))
			return null;
		// Malformed stored JSON yields null rather than an exception, which is the same result as
		// no stored value, so callers see both as no cached tags.
		try {
			return JSON.parseArray(info, CalendarTagItem.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setCalendarTags(Context context, List<CalendarTagItem> items) {
		context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit()
				.putString(CALENDAR_TAG_KEY, JSON.toJSONString(items)).commit();
	}

}
