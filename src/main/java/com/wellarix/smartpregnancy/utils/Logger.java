/*
 * Thin wrapper over android.util.Log with one method per level. Each method does nothing while the
 * shared enabled flag is false.
 */
package com.wellarix.smartpregnancy.utils;

import android.util.Log;

/**
 * 日志工具: android.util.Log 的简单封装, 按级别输出.
 * 可通过 {@link #enabled} 统一关闭日志输出.
 */
public final class Logger {

	/** 是否输出日志 */
	public static boolean enabled = true;

	private Logger() {
	}

	/** 普通日志 (verbose) */
	public static void log(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null", so Log always receives a
			// non-null string.
			Log.v(tag, String.valueOf(msg));
		}
	}

	/** 调试日志 */
	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** 信息日志 */
	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/** 警告日志 */
	public static void warn(String tag, String msg) {
		if (enabled) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	/** 错误日志 */
	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
