package com.wellarix.smartpregnancy.ovulation;

/**
 * 体温记录实体
 *
 */
public class TempRecord {
	/**
	 * 日期
	 */
	public String date;
	/**
	 * 温度
	 */
	public float temperature;
}
