/*
 * Caches the home-page recommendation list in the private "AnnouncementRecommendInfo" preferences
 * file, stored as one JSON array string under a single key. setRecommendList serialises the list
 * with fastjson, and getRecommendList parses it back.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.net.CustomMessageInfoBean;

import java.util.List;

/**
  * @Description: 首页推荐模式
 **/
public class AnnouncementRecommendPrefs {

	public static final String PREFS_NAME = "AnnouncementRecommendInfo";
	public static final String RECOMMEND_KEY = "home_announcement_recommend";
	
	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	/**
	 * Returns null when nothing has been stored, because the default is "". A stored empty list
	 * reads back as an empty list, and parse exceptions from malformed text reach the caller.
	 */
	public static List<CustomMessageInfoBean> getRecommendList(Context context) {
		String info = getPrefs(context).getString(RECOMMEND_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, CustomMessageInfoBean.class);
	}

	public static void setRecommendList(Context context,
			List<CustomMessageInfoBean> recommendList) {
		// A null list returns here and leaves any stored list unchanged.
		if ((recommendList == null) || (recommendList.size() < 0))
			return;
		getPrefs(context).edit()
				.putString(RECOMMEND_KEY, JSON.toJSONString(recommendList))
				.commit();
	}

}
