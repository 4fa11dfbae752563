/*
 * Queues failed API requests in SharedPreferences and replays them later. saveForRecommit
 * serializes the URL and parameters as JSON under a unique key in one prefs file. A second prefs
 * file keeps a retry counter for each entry under that key plus count. cacheIfFailed decides from
 * a reply whether to queue a request, and resendCached sends every queued entry again, removing
 * those that succeed or run out of retries. clearCache empties both files, and resendCached is
 * synchronized, so concurrent replays run one after another.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.ReCommitedBean;
import com.wellarix.smartpregnancy.entity.net.ReCommitedParameterBean;
import com.wellarix.smartpregnancy.network.WellarixApi;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RecommitCache {
	private static final String RECOMMIT_PREFS = "recommitedCache";
	private static final String RECOMMIT_COUNT_PREFS = "recommitedCache_count";
	/**
	 * Holds the last key handed out by nextKey and starts at 0.
	 */
	private static final AtomicLong LAST_KEY = new AtomicLong();

	/**
	 * Returns the current time in milliseconds, or one more than the last key when the clock is
	 * not later, and retries when another thread's compare-and-set wins first. For example, with a
	 * last key of 1000 and a clock still at 1000, the key is 1001.
	 */
	private static long nextKey() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = LAST_KEY.get();
			long next = Math.max(now, last + 1);
			if (LAST_KEY.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	public static void clearCache(Context context) {
		// Both files are cleared, so no counters are left without their entries.
		cachePrefs(context).edit().clear().commit();
		countPrefs(context).edit().clear().commit();
	}

	private static SharedPreferences countPrefs(Context context) {
		return context.getSharedPreferences(RECOMMIT_COUNT_PREFS,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences cachePrefs(Context context) {
		return context.getSharedPreferences(RECOMMIT_PREFS,
				Context.MODE_PRIVATE);
	}

	public static void cacheIfFailed(Object object, String apiUrl,
			List<NameValuePair> param, Context context) {
		// A null reply, a reply of another type, or a BaseResponsBean whose return_code is not 0
		// queues the request.
		if (object != null && object instanceof BaseResponsBean) {
			if (!((BaseResponsBean) object).return_code.equals("0")) {
				saveForRecommit(apiUrl, param, context);
			}
		} else {
			saveForRecommit(apiUrl, param, context);
		}

	}

	public synchronized static void resendCached(Context context) {
		SharedPreferences caches = cachePrefs(context);
		SharedPreferences counts = countPrefs(context);
		Set<? extends Map.Entry<String, ?>> mapEntrys = caches.getAll().entrySet();
		if (mapEntrys.isEmpty()) {
			return;
		}
		Iterator<? extends Map.Entry<String, ?>> iterator = mapEntrys.iterator();
		List<ReCommitedBean> reCommitedList = new ArrayList<ReCommitedBean>();
		// One unreadable entry makes the whole replay return before anything is sent, and every
		// entry stays in the file.
		try {
			while (iterator.hasNext()) {
				Map.Entry<String, ?> entry = iterator.next();
				String value = (String) entry.getValue();
				JSONReader jsonReader = new JSONReader(
						new StringReader(value));

				ReCommitedBean reCommitedBean = jsonReader
						.readObject(ReCommitedBean.class);
				jsonReader.close();
				reCommitedList.add(reCommitedBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (reCommitedList.size() == 0) {
			return;
		}
		List<String> removeList = new ArrayList<String>();
		List<String> countRemoveList = new ArrayList<String>();
		for (ReCommitedBean bean : reCommitedList) {
			try {
				List<ReCommitedParameterBean> parameters = bean.parameters;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (ReCommitedParameterBean parameterBean : parameters) {
					nameValuePairs.add(new BasicNameValuePair(parameterBean.key,
							parameterBean.value));
				}
				Object object = WellarixApi.request(bean.url, nameValuePairs,
						BaseResponsBean.class, context, 1);
				// An entry is dropped once it succeeds or has failed more than three times
				if (object instanceof BaseResponsBean) {
					if (((BaseResponsBean) object).return_code.equals("0")) {
						removeList.add(bean.key);
						countRemoveList.add(bean.key + "count");
					} else {
						// The counter rises from 0 to 4 over four failed replays. The fifth
						// failure reads 4, which is above 3, and drops the entry, so this method
						// sends an entry at most five times.
						int count = counts.getInt(bean.key + "count", 0);
						if (count > 3) {
							removeList.add(bean.key);
							countRemoveList.add(bean.key + "count");
						} else {
							counts.edit().putInt(bean.key + "count", count + 1)
									.commit();
						}
					}
				} else {
					int count = counts.getInt(bean.key + "count", 0);
					if (count > 3) {
						removeList.add(bean.key);
						countRemoveList.add(bean.key + "count");
					} else {
						counts.edit().putInt(bean.key + "count", count + 1)
								.commit();
					}
				}
			} catch (Exception e) {
				// Any exception while rebuilding or sending an entry, such as a null parameter
				// list in the for-each, drops that entry at once without counting.
				removeList.add(bean.key);
				countRemoveList.add(bean.key + "count");
			}
		}
		// Removals are collected during the loop and committed in one edit per file afterwards.
		if (removeList.size() > 0) {
			SharedPreferences.Editor cacheEditor = caches.edit();
			for (String key : removeList) {
				cacheEditor.remove(key);
			}
			cacheEditor.commit();
		}
		if (countRemoveList.size() > 0) {
			SharedPreferences.Editor countsEditor = counts.edit();
			for (String key : countRemoveList) {
				countsEditor.remove(key);
			}
			countsEditor.commit();
		}
		// When every entry read was removed, the count file is cleared outright, which also drops
		// stray count keys.
		if (reCommitedList.size() == removeList.size()) {
			counts.edit().clear().commit();
		}
	}

	public static void saveForRecommit(String apiUrl,
			List<NameValuePair> param, Context context) {
		// Two saves within the same millisecond get distinct keys, so neither replaces the other.
		String key = String.valueOf(nextKey());
		List<ReCommitedParameterBean> parameters = new ArrayList<ReCommitedParameterBean>();
		for (NameValuePair pair : param) {
			ReCommitedParameterBean parameterBean = new ReCommitedParameterBean();
			parameterBean.key = pair.getName();
			parameterBean.value = pair.getValue();
			parameters.add(parameterBean);
		}
		ReCommitedBean reCommitedBean = new ReCommitedBean();
		reCommitedBean.url = apiUrl;
		reCommitedBean.parameters = parameters;
		// The bean carries its own prefs key, so resendCached can remove the entry and its counter
		// after parsing it.
		reCommitedBean.key = key;

		String string = JSON.toJSONString(reCommitedBean);
		// Each call adds a new entry, so a request saved twice is replayed twice.
		cachePrefs(context).edit().putString(key, string).commit();
	}

}
