/*
 * Holds the application name as a single shared string constant.
 */
package com.wellarix.smartpregnancy.activity.analytics;

public class AppInfo {
	public static final String APP_NAME = "sampleapp";
}
