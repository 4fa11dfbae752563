/*
 * Keeps the signed-in account and profile in the private "login_config" file. setLoginInfo and
 * getLoginInfo move the id, name, login type, login flag and password as a group, with the
 * password passing through PasswordCipher on the way in and out. setUserInfo copies profile fields
 * from a UserInfoBean. The birthday is stored as three ints and read back as a DateBean, or as
 * null when all three are zero.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.UserInfoBean;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.PasswordCipher;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LoginPrefs {

	public static final String PREFS_NAME = "login_config";

	/** id key */
	public static final String ID_KEY = "id";

	/** 名字key */
	public static final String NAME_KEY = "name";

	/** 密码key */
	public static final String PWD_KEY = "pwd";

	/** 是否保持登录状态 */
	public static final String IS_LOGIN_KEY = "isLogin";

	/** 用户登陆类型 */
	public static final String LOGIN_TYPE_KEY = "login_type";

	// ------------用户具体数据信息-------------------------

	/**
	 * 昵称key
	 */
	public static final String NICKNAME_KEY = "nickname";

	/**
	 * 手机号码
	 */
	public static final String PHONE_NUMBER_KEY = "phoneNumber";

	/**
	 * 邮件地址
	 */
	public static final String EMAIL_KEY = "email";

	/**
	 * 个人头像地址
	 */
	public static final String PERSONAL_IMAGE_URL_KEY = "personal_image_url";

	/**
	 * 性别key
	 */
	public static final String GENDER_KEY = "gender";

	/**
	 * 注册日期key
	 */
	public static final String REG_DATE_KEY = "regDate";

	/**
	 * 出生日期key
	 */
	public static final String YEAR_KEY = "year";
	public static final String MONTH_KEY = "month";
	public static final String DAY_KEY = "day";

	public static final String CATEGORY_KEY = "category";

	public static void clearLoginInfo(Context context) {
		// Also drops the profile, birthday and category, not just the login fields, because clear
		// removes every key in this file.
		getPrefs(context).edit().clear().apply();
	}

	public static String getCategory(Context context) {
		return getPrefs(context).getString(CATEGORY_KEY, "");
	}

	public static String getEmail(Context context) {
		return getPrefs(context).getString(EMAIL_KEY, "");
	}

	/**
	 * 获取登陆信息
	 */
	public static UserLoginInfo getLoginInfo(Context context) {
		// All five reads come from the same SharedPreferences instance, and missing values become
		// "" or false.
		SharedPreferences prefs = getPrefs(context);
		UserLoginInfo info = new UserLoginInfo();
		info.id = prefs.getString(ID_KEY, "");
		info.userName = prefs.getString(NAME_KEY, "");
		String pwd = prefs.getString(PWD_KEY, "");
		// With nothing stored, pwd is "" and still goes through decrypt, so how decrypt handles
		// empty input decides what passWord becomes.
		info.passWord = new String(PasswordCipher.decrypt(context, pwd));
		info.loginType = prefs.getString(LOGIN_TYPE_KEY, "");
		info.isLogin = prefs.getBoolean(IS_LOGIN_KEY, false);
		return info;
	}

	public static String getNickname(Context context) {
		return getPrefs(context).getString(NICKNAME_KEY, "");
	}

	public static String getPhoneNumber(Context context) {
		return getPrefs(context).getString(PHONE_NUMBER_KEY, "");
	}

	public static String getRegDate(Context context) {
		Date curDate = new Date();
		// When no date is stored, the default is the current time formatted as fourteen digits
		// from year down to second, so the result changes between calls until setUserInfo writes a
		// value.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String regDate = df.format(curDate);
		return getPrefs(context).getString(REG_DATE_KEY, regDate);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
	}

	public static DateBean getBirthday(Context context) {
		SharedPreferences prefs = getPrefs(context);
		int year = prefs.getInt(YEAR_KEY, 0);
		int month = prefs.getInt(MONTH_KEY, 0);
		int day = prefs.getInt(DAY_KEY, 0);
		// All three being zero means no birthday. The month comes back exactly as stored, which
		// setUserInfo takes from Calendar.MONTH, so January is 0.
		if (year == 0 && month == 0 && day == 0) {
			return null;
		}
		DateBean birthDay = new DateBean();
		birthDay.years = year;
		birthDay.monthOfYears = month;
		birthDay.dayOfMonths = day;
		return birthDay;
	}

	public static void setCategory(Context context, String category) {
		getPrefs(context).edit().putString(CATEGORY_KEY, category).apply();
	}

	public static void setEmail(Context context, String email) {
		getPrefs(context).edit().putString(EMAIL_KEY, email).apply();
	}

	public static void setLoginInfo(Context context, UserLoginInfo info) {
		// One editor and a single apply are used, so all five fields are written together.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(ID_KEY, info.id);
		editor.putString(NAME_KEY, info.userName);
		// The password is turned into bytes with the platform default charset before
		// PasswordCipher.encrypt, and the returned string is what gets stored.
		String pwd = PasswordCipher.encrypt(context, info.passWord.getBytes());
		editor.putString(PWD_KEY, pwd);
		editor.putString(LOGIN_TYPE_KEY, info.loginType);
		editor.putBoolean(IS_LOGIN_KEY, info.isLogin);
		editor.apply();
	}

	public static void setNickname(Context context, String nickname) {
		getPrefs(context).edit().putString(NICKNAME_KEY, nickname).apply();
	}

	public static void setPassword(Context context, String password) {
		// Writes only the password key, leaving the id, name and login flag untouched.
		String encryptedPwd = PasswordCipher.encrypt(context, password.getBytes());
		getPrefs(context).edit().putString(PWD_KEY, encryptedPwd).apply();
	}

	public static void setPhoneNumber(Context context, String phoneNumber) {
		getPrefs(context).edit().putString(PHONE_NUMBER_KEY, phoneNumber)
				.apply();
	}

	public static void setBirthday(Context context, DateBean datebean) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		// Values are stored as given with no range check, and the month follows whatever
		// convention the caller uses.
		editor.putInt(YEAR_KEY, datebean.years);
		editor.putInt(MONTH_KEY, datebean.monthOfYears);
		editor.putInt(DAY_KEY, datebean.dayOfMonths);
		editor.apply();
	}

	public static void setUserInfo(final UserInfoBean bean, final Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(NICKNAME_KEY, bean.nick_name);
		editor.putString(PERSONAL_IMAGE_URL_KEY, bean.personal_image_url);
		editor.putString(GENDER_KEY, bean.gender);
		editor.putString(EMAIL_KEY, bean.email);
		// An empty birthday string leaves any stored birthday in place rather than clearing it.
		if (!bean.birthday.equals("")) {
			Date date = DateUtils3.parseDate(bean.birthday);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so a birthday in March stores 2, and getBirthday
			// returns that value unchanged.
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			editor.putInt(YEAR_KEY, year);
			editor.putInt(MONTH_KEY, month);
			editor.putInt(DAY_KEY, day);
		}
		editor.putString(REG_DATE_KEY, bean.regDate);
		editor.putString(PHONE_NUMBER_KEY, bean.mobile_number);
		editor.apply();
	}

}
