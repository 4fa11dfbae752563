package com.wellarix.smartpregnancy.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.net.CustomPublicBean;
import com.wellarix.smartpregnancy.entity.net.LabelList;
import com.wellarix.smartpregnancy.entity.net.MensesLawBean;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.entity.net.UserLabelBean;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.view.DialogFactory;

import java.util.ArrayList;

/**
 * The user's cycle and health data, kept as fastjson strings in the "user_health" preferences
 * file: the health record (symptom, last menses date, cycle, period and float days), the cycle
 * settings picked on the base-info screen (last period date, period length, cycle length,
 * regularity), the custom public parameter, the base info last pulled from the server and the
 * personal labels.
 */
public class UserHealthStore {

	public static final String PREFS_NAME = "user_health";

	public static final String USER_HEALTH_KEY = "user_health_data";

	public static final String LAST_MENSTRUATION_DATE_KEY = "last_menstruation_date";

	public static final String MENSTRUATION_DAY_KEY = "menstruation_day";

	public static final String MENSTRUATION_RANGE_KEY = "menstruation_range";

	public static final String MENSES_LAW_KEY = "menses_law";

	public static final String CUSTOM_PUBLIC_KEY = "custom_public";

	public static final String BASE_INFO_KEY = "base_info";

	public static final String USER_LABEL_KEY = "user_label";

	public static void clear(Context context) {
		getPrefs(context).edit().clear().commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static <T> T read(Context context, String key, Class<T> clazz) {
		String info = getPrefs(context).getString(key, "");
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		try {
			return JSON.parseObject(info, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A null value removes the entry.
	 */
	private static void write(Context context, String key, Object value) {
		if (value == null) {
			getPrefs(context).edit().remove(key).commit();
		} else {
			getPrefs(context).edit().putString(key, JSON.toJSONString(value)).commit();
		}
	}

	/**
	 * Never null: with nothing stored, a record with every field 0 is returned.
	 */
	public static UserHealthBean.Data getUserHealth(Context context) {
		UserHealthBean.Data data = read(context, USER_HEALTH_KEY, UserHealthBean.Data.class);
		return data == null ? new UserHealthBean.Data() : data;
	}

	public static void saveUserHealth(Context context, UserHealthBean.Data data) {
		write(context, USER_HEALTH_KEY, data);
	}

	/**
	 * The first day of the last period; null until one is saved.
	 */
	public static DateBean getLastMenstruationDate(Context context) {
		return read(context, LAST_MENSTRUATION_DATE_KEY, DateBean.class);
	}

	public static void saveLastMenstruationDate(Context context, DateBean dateBean) {
		write(context, LAST_MENSTRUATION_DATE_KEY, dateBean);
	}

	/**
	 * The last period date as yyyyMMdd, or null when none is saved.
	 */
	public static String getMensesDate(Context context) {
		DateBean date = getLastMenstruationDate(context);
		if (date == null) {
			return null;
		}
		return DateUtils3.buildDateString(date.years, date.monthOfYears + 1, date.dayOfMonths);
	}

	/**
	 * The period length ("5天"); null until one is saved.
	 */
	public static MenstruationDay getMenstruationDay(Context context) {
		return read(context, MENSTRUATION_DAY_KEY, MenstruationDay.class);
	}

	public static void saveMenstruationDay(Context context, MenstruationDay day) {
		write(context, MENSTRUATION_DAY_KEY, day);
	}

	/**
	 * The cycle length ("28天"); null until one is saved.
	 */
	public static MenstruationDay getMenstruationRange(Context context) {
		return read(context, MENSTRUATION_RANGE_KEY, MenstruationDay.class);
	}

	public static void saveMenstruationRange(Context context, MenstruationDay range) {
		write(context, MENSTRUATION_RANGE_KEY, range);
	}

	/**
	 * Whether the period is regular, and by how many days it may move; null until one is saved.
	 */
	public static MensesLawBean getMensesLaw(Context context) {
		return read(context, MENSES_LAW_KEY, MensesLawBean.class);
	}

	public static void saveMensesLaw(Context context, MensesLawBean law) {
		write(context, MENSES_LAW_KEY, law);
	}

	public static CustomPublicBean.CustomPublic getCustomPublic(Context context) {
		return read(context, CUSTOM_PUBLIC_KEY, CustomPublicBean.CustomPublic.class);
	}

	public static void saveCustomPublic(Context context, CustomPublicBean.CustomPublic customPublic) {
		write(context, CUSTOM_PUBLIC_KEY, customPublic);
	}

	/**
	 * The base info last pulled from the server; null when none was.
	 */
	public static UserBaseInfoBean getBaseInfo(Context context) {
		return read(context, BASE_INFO_KEY, UserBaseInfoBean.class);
	}

	/**
	 * Keeps the server's base info and fills the cycle settings it carries (period length, cycle
	 * length, last period date, and the regularity held as JSON in ext). Values of "-1" or that do
	 * not fit the pickers leave the stored setting as it is.
	 */
	public static void saveBaseInfo(UserBaseInfoBean info, Context context) {
		if (info == null) {
			return;
		}
		write(context, BASE_INFO_KEY, info);
		MenstruationDay day = toPickerValue(info.menses_day, DialogFactory.MENSTRUATION_DAY_VALUES);
		if (day != null) {
			saveMenstruationDay(context, day);
		}
		MenstruationDay range = toPickerValue(info.menses_cycle, DialogFactory.MENSTRUATION_RANGE_VALUES);
		if (range != null) {
			saveMenstruationRange(context, range);
		}
		String date = info.last_menses_date;
		if (date != null && date.matches("\\d{8}")) {
			DateBean dateBean = new DateBean();
			dateBean.years = Integer.parseInt(date.substring(0, 4));
			dateBean.monthOfYears = Integer.parseInt(date.substring(4, 6)) - 1;
			dateBean.dayOfMonths = Integer.parseInt(date.substring(6, 8));
			saveLastMenstruationDate(context, dateBean);
		}
		if (!TextUtils.isEmpty(info.ext)) {
			try {
				MensesLawBean law = JSON.parseObject(info.ext, MensesLawBean.class);
				if (law != null && !TextUtils.isEmpty(law.menses_law)) {
					saveMensesLaw(context, law);
				}
			} catch (Exception e) {
				// ext is not a law: the stored one stays
			}
		}
	}

	/**
	 * "5" becomes the picker entry "5天" with its position, or null when the picker has no such
	 * entry.
	 */
	private static MenstruationDay toPickerValue(String number, String[] values) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(number + "天")) {
				MenstruationDay day = new MenstruationDay();
				day.position = i;
				day.value = values[i];
				return day;
			}
		}
		return null;
	}

	private static UserLabelBean.Label getUserLabel(Context context) {
		return read(context, USER_LABEL_KEY, UserLabelBean.Label.class);
	}

	public static void saveUserLabel(Context context, UserLabelBean.Label label) {
		write(context, USER_LABEL_KEY, label);
	}

	/**
	 * True once the personal labels have been chosen and saved.
	 */
	public static boolean hasLabels(Context context) {
		UserLabelBean.Label label = getUserLabel(context);
		return label != null && label.getPerson_tag() != null;
	}

	public static LabelList getPersonLabel(Context context) {
		UserLabelBean.Label label = getUserLabel(context);
		return label == null ? null : label.getPerson_tag();
	}

	public static LabelList getAgeLabel(Context context) {
		UserLabelBean.Label label = getUserLabel(context);
		return label == null ? null : label.getAge_tag();
	}

	/**
	 * The life-style label (the third label of the wizard).
	 */
	public static LabelList getJobLabel(Context context) {
		UserLabelBean.Label label = getUserLabel(context);
		return label == null ? null : label.getLife_tag();
	}

	/**
	 * The other labels picked in the last step; empty when none is stored.
	 */
	public static ArrayList<LabelList> getSpecialLabels(Context context) {
		UserLabelBean.Label label = getUserLabel(context);
		ArrayList<LabelList> list = new ArrayList<LabelList>();
		if (label != null && label.getOther_tag() != null) {
			list.addAll(label.getOther_tag());
		}
		return list;
	}
}
