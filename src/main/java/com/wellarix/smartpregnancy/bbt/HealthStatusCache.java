/*
 * Holds two server-defined lookup lists in memory: symptom health statuses and period items. Each
 * list is loaded from HealthStatusPrefs the first time it is read while its field is null.
 * refreshCache replaces both lists on a worker thread from the getAllTips reply and writes them
 * back to the prefs. It also stores calendar tags in CalendarInfoPrefs, which are not kept in
 * memory here. The finders scan the cached lists linearly and fall back to the prefs only while a
 * field is null.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;

import com.wellarix.smartpregnancy.entity.net.CalendarTagInfo;
import com.wellarix.smartpregnancy.entity.net.HealthStatusBean;
import com.wellarix.smartpregnancy.entity.net.MeFragmentDataBean;
import com.wellarix.smartpregnancy.entity.net.MeFragmentResponse;
import com.wellarix.smartpregnancy.entity.net.PersentBean;
import com.wellarix.smartpregnancy.entity.net.SubListBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.CalendarInfoPrefs;
import com.wellarix.smartpregnancy.prefs.HealthStatusPrefs;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;

import java.util.List;

public class HealthStatusCache {
	/**
	 * Shared by getHealthStatusList, findHealthStatusById and refreshCache. refreshCache writes it
	 * from a worker thread.
	 */
	private static List<HealthStatusBean> healthStatusCache;

	/**
	 * Written by the refresh worker and read on calling threads. findPeriodItem copies it into a
	 * local so that the null check and the loop use the same list.
	 */
	private static volatile List<SubListBean> periodCache;

	// Falls back to the first entry when no id matches
	public static HealthStatusBean findHealthStatusById(Context context, int id) {
		// Returns null when no list is available or the list is empty. Otherwise it returns the
		// matching entry or element 0.
		List<HealthStatusBean> healthStatus = getHealthStatusList(context);
		if (healthStatus == null) {
			return null;
		}
		HealthStatusBean resultBean = null;
		for (HealthStatusBean bean : healthStatus) {
			if (bean.id == id) {
				resultBean = bean;
				break;
			}
		}
		if (resultBean == null) {
			if (healthStatus.size() > 0) {
				resultBean = healthStatus.get(0);
			}
		}
		return resultBean;
	}

	public static List<HealthStatusBean> getHealthStatusList(Context context) {
		if (healthStatusCache == null) {
			healthStatusCache = HealthStatusPrefs.getHealthStatus(context);
		}
		return healthStatusCache;
	}

	public static void refreshCache(final Context context) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				Object meFragmentObject = WellarixApi.getAllTips(context);
				// The tips request and the tag request are independent. A failed, mistyped or
				// non-zero tips reply does not stop the tag request below.
				if (meFragmentObject instanceof MeFragmentResponse) {
					MeFragmentResponse respones = (MeFragmentResponse) meFragmentObject;
					if (respones.return_code.equals("0")) {
						MeFragmentDataBean dataBean = respones.return_data;
						if (dataBean != null) {
							// Both in-memory lists and their prefs copies are overwritten together
							// from the same reply.
							healthStatusCache = dataBean.tips_symptom_data;
							periodCache = dataBean.tips_period_data;
							HealthStatusPrefs.setHealthStatus(context,
									healthStatusCache);
							HealthStatusPrefs.setMenstruationDefine(context,
									periodCache);
						}
					}
				}

				Object obCalendarTags = WellarixApi.getCalendarTag(context);
				if (obCalendarTags != null
						&& obCalendarTags instanceof CalendarTagInfo) {
					CalendarTagInfo calendarTags = (CalendarTagInfo) obCalendarTags;
					if ("0".equals(calendarTags.return_code)) {
						List lst_atb = calendarTags.return_data;
						// An empty tag list is not saved, so the previously stored tags remain.
						if (lst_atb != null && lst_atb.size() > 0) {
							CalendarInfoPrefs.setCalendarTags(context, lst_atb);
						}
					}
				}
			}
		};
		WorkerThreadPool.getInstance().execute(run);
	}

	public static SubListBean findPeriodItem(Context context, int period,
			int periodArea, int periodDay) {
		List<SubListBean> periods = periodCache;
		if (periods == null) {
			periods = HealthStatusPrefs.getMenstruationDefine(context);
			periodCache = periods;
		}
		if (periods == null) {
			return null;
		}
		// Entries without period_data are skipped. The first entry whose period, period_area and
		// period_day all equal the arguments is returned, and no match yields null.
		for (SubListBean sub : periods) {
			PersentBean item = sub.period_data;
			if (item != null) {
				int itemPeriod = item.period;
				int itemPeriodArea = item.period_area;
				int itemPeriodDay = item.period_day;
				if (itemPeriod == period && itemPeriodArea == periodArea
						&& itemPeriodDay == periodDay) {
					return sub;
				}
			}
		}
		return null;
	}

}
