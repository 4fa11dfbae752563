/*
 * Caches two lists of knowledge categories, all categories and the selected ones, as separate
 * fastjson arrays in the private "knowledgeCategory" file. Both getters return null when their key
 * was never written, and the setters write with commit. The file name and the all-categories key
 * share the same text, but one names the preferences file and the other a key inside it.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.net.KnowledgeCategoryDateBean;

import java.util.List;

public class KnowledgeCategoryPrefs {

	public static final String PREFS_NAME = "knowledgeCategory";

	public static final String CATEGORY_KEY = "knowledgeCategory";

	/**
	 * Selected categories use the same bean type as the full list, so one parse call shape reads
	 * both.
	 */
	public static final String SELECTED_CATEGORY_KEY = "selectknowledgeCategory";

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	public static List<KnowledgeCategoryDateBean> getCategories(Context context) {
		String info = getPrefs(context).getString(CATEGORY_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, KnowledgeCategoryDateBean.class);
	}

	public static List<KnowledgeCategoryDateBean> getSelectedCategories(
			Context context) {
		String info = getPrefs(context).getString(SELECTED_CATEGORY_KEY, "");
		if (info.equals(""))
			return null;
		return JSON.parseArray(info, KnowledgeCategoryDateBean.class);
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	public static void setCategories(Context context,
			List<KnowledgeCategoryDateBean> cs) {
		if ((cs == null) || (cs.size() < 0))
			return;
		getPrefs(context).edit()
				.putString(CATEGORY_KEY, JSON.toJSONString(cs)).commit();
	}

	/**
	 * A null list is ignored and leaves the previous selection stored.
	 */
	public static void setSelectedCategories(Context context,
			List<KnowledgeCategoryDateBean> scs) {
		if ((scs == null) || (scs.size() < 0))
			return;
		getPrefs(context).edit()
				.putString(SELECTED_CATEGORY_KEY, JSON.toJSONString(scs))
				.commit();
	}

}
