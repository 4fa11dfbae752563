/*
 * Caches knowledge lists in the private "knowledgeList" file, one JSON array per id supplied by
 * the caller. The id is used directly as the key, so lists stored under different ids do not
 * overwrite each other.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;

import java.util.List;

public class KnowledgeListPrefs {
	public static final String PREFS_NAME = "knowledgeList";

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	public static List<KnowledgeListDateBean> getKnowledgeList(Context context,
			String id) {
		String info = getPrefs(context).getString(id, "");
		// A missing entry and malformed JSON both end at the final null, since the caught
		// exception is dropped.
		if (!info.equals(""))
			try {
				return JSON.parseArray(info, KnowledgeListDateBean.class);
			} catch (Exception e) {
			}
		return null;
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	public static void setKnowledgeList(Context context, String id,
			List<KnowledgeListDateBean> list) {
		// Null or empty lists are not written, so any earlier list for that id is kept.
		if ((list == null) || (list.size() <= 0))
			return;
		getPrefs(context).edit().putString(id, JSON.toJSONString(list))
				.commit();
	}
}
