/*
 * Holds one day's basal temperature from BbtCalculator, with its yyyyMMdd date, whether a sleep
 * record exists for that day and whether high readings reached the minimum ratio.
 */
package com.wellarix.smartpregnancy.ovulation;

import java.io.Serializable;

public class BbtResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 基础体温
	 */
	public float bbt = 0.00f;
	/**
	 * 计算方式
	 */
	public String method = "";
	/**
	 * 该温度是否有效
	 */
	public boolean valid = true;
	/**
	 * 是否为持续高温
	 */
	public boolean sustainedHigh = false;
	/**
	 * 计算所对应时间段
	 */
	public String timeRange = "";
	/**
	 * 该时间段的高低温差范围
	 */
	public float tempRange = 0.00f;
	/**
	 * 低温值与高温值比例
	 */
	public String ratioText = "0";
	/**
	 * 基础体温所占百分比
	 */
	public float percentage = 0.00f;
	/**
	 *	统计bbt的日期
	 */
	public String date;

	/**
	 * Lists date, bbt, method, time range, range and percentage; valid, sustainedHigh and
	 * ratioText are left out.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append("Date:" + date + "\n");
		result.append("bbt:" + bbt + "\n");
		result.append("计算方式：" + method + "\n");
		result.append("计算所对应时间段：" + timeRange + "\n");
		result.append("该时间段的高低温差范围" + tempRange + "\n");
		result.append("以出现频率最多值为基础体温所占的百分比：" + percentage);
		return result.toString();
	
	}
}
