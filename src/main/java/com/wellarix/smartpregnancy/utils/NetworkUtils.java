/*
 * Reports whether the device has a connected network by asking the system connectivity service for
 * its active network.
 */
package com.wellarix.smartpregnancy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * 当前是否有可用 (已连接) 的网络
	 * @param context 任意 Context
	 * @return 有已连接的网络时返回 true
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context, a missing service or no active network all answer false instead of
		// throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
