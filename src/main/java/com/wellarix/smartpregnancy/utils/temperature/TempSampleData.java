/*
 * Plain mutable holder for one minute's sample. BbtAlgorithm sorts samples on time, filters on
 * temperature, and treats a moveTimes of 0 as a resting minute.
 */
package com.wellarix.smartpregnancy.utils.temperature;

/**
 * 一分钟的体温采样: 时间 (yyyyMMddHHmm 数值)、体温、该分钟内的翻动次数.
 */
public class TempSampleData {

	private long time;
	private float temperature;
	private int moveTimes;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public int getMoveTimes() {
		return moveTimes;
	}

	public void setMoveTimes(int moveTimes) {
		this.moveTimes = moveTimes;
	}
}
