package com.wellarix.smartpregnancy.utils;

import android.text.TextUtils;

public class StringUtils {
	/**
	 * 如果字符串s为null或空字符串，则返回defaultValue；否则返回s。
	 *
	 * @param s 输入字符串
	 * @param defaultValue 默认值
	 * @return 如果字符串s为null或空字符串，则返回defaultValue；否则返回s。
	 */
	public static String defaultIfEmpty(String s, String defaultValue){
		return (TextUtils.isEmpty(s)) ? defaultValue : s;
	}
}
