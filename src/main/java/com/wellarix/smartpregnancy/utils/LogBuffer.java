/*
 * Collects text from the sync steps in four shared StringBuffers. On flush it joins them under a
 * timestamp header and appends the result to a log file named for the current day. Each buffer is
 * drained while holding that buffer's own lock, which StringBuffer's append also takes, so no text
 * is appended between the copy and the clear.
 */
package com.wellarix.smartpregnancy.utils;

import android.os.Build;

import java.io.IOException;

/**
 * 同步过程日志缓存: 蓝牙同步、分钟数据上传、基础体温计算等过程往各自的缓冲区追加文本,
 * 一次同步处理结束后由 {@link #flush()} 写入日志文件 (外部存储 /azs/log/yyyyMMdd.log) 并清空.
 */
public final class LogBuffer {

	private static final String TAG = "LogBuffer";
	private static final String LOG_DIR = "/azs/log/";

	/** 通用同步日志 (蓝牙读取、睡眠解析、首页刷新) */
	public static final StringBuffer buffer = new StringBuffer();
	/** 分钟数据上传日志 */
	public static final StringBuffer minuteLog = new StringBuffer();
	/** 基础体温上传日志 */
	public static final StringBuffer bbtLog = new StringBuffer();
	/** 主流程日志 (算法、设备信息) */
	public static final StringBuffer mainLog = new StringBuffer();

	private LogBuffer() {
	}

	/**
	 * 手机型号 (厂商 + 型号)
	 */
	public static String getMobileType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 把各缓冲区的内容追加写入当天的日志文件并清空缓冲区.
	 * 外部存储不可用时只清空.
	 */
	public static synchronized void flush() {
		StringBuilder text = new StringBuilder();
		text.append("==== ").append(DateUtils3.getCurrentDateTime()).append(" ====\n");
		// The drain order fixes the section order in the file: main, general, minute, then BBT.
		// Empty buffers add nothing.
		drain(mainLog, text);
		drain(buffer, text);
		drain(minuteLog, text);
		drain(bbtLog, text);
		// The buffers are already empty at this point, so without external storage their text is
		// discarded.
		if (!CommonUtils.isExternalStorageAvailable()) {
			return;
		}
		try {
			StreamUtil.writeFile(CommonUtils.getExternalStorageDir() + LOG_DIR
					+ DateUtils3.getTodayString() + ".log", text.append('\n').toString(), true);
		} catch (IOException e) {
			Logger.warn(TAG, "write log failed: " + e.getMessage());
		}
	}

	private static void drain(StringBuffer source, StringBuilder target) {
		synchronized (source) {
			if (source.length() > 0) {
				target.append(source).append('\n');
				source.setLength(0);
			}
		}
	}
}
