/*
 * Stores one smart device as a JSON object under "devices" and a device image path, both in the
 * private "devices_info" file. getDevice rebuilds the device with fastjson and setDevice
 * serialises it, and each method opens the file afresh.
 */
package com.wellarix.smartpregnancy.prefs;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;

public class DevicePrefs {

	public static final String PREFS_NAME = "devices_info";

	public static final String DEVICES_KEY = "devices";
	/**
	 * 设备图片路径
	 */
	public static final String DEVICE_IMG_PATH_KEY = "device_img_path";

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	/**
	 * Unlike most readers in these classes, the default here is null, so an absent path returns
	 * null rather than "".
	 */
	public static String getDeviceImgPath(Context context) {
		return context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE)
				.getString(DEVICE_IMG_PATH_KEY, null);
	}

	public static SmartDevice getDevice(Context context) {
		String info = context.getSharedPreferences(PREFS_NAME,
				context.MODE_PRIVATE).getString(DEVICES_KEY, "");
		if (info.equals(""))
			return null;
		try {
			return JSON.parseObject(info, SmartDevice.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setDevice(Context context, SmartDevice devices) {
		// A null device leaves the stored one untouched, so clear is the way to drop it.
		if (devices == null) {
			return;
		}
		context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit()
				.putString(DEVICES_KEY, JSON.toJSONString(devices)).commit();
	}

	public static void setDeviceImgPath(Context context, String imgPath) {
		// Android treats putString with a null value as removing the key, so passing null here
		// deletes the stored path.
		context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE).edit()
				.putString(DEVICE_IMG_PATH_KEY, imgPath).commit();
	}

}
