/*
 * Describes one calendar day's cycle phase as filled by CycleStatus.buildDayStatus, with name
 * lookups for its phase type and code.
 */
package com.wellarix.smartpregnancy.ovulation;

import java.util.Date;

public class CycleDay {

	/**
	 * 当前日期
	 */
	public String date;
	/**
	 * 阶段类型：1-月经期；2-安全期；3-排卵期
	 */
	public int phaseType;

	/**
	 * 阶段代码：101-月经期；201-前安全期；202-后安全期；301-前易孕期；302-排卵日；303后易孕期
	 */
	public int phaseCode;
	/**
	 * 阶段的编号
	 */
	public int index = 1;
	/**
	 * 在阶段类型中的位置（天数）
	 */
	public int dayInPhase;
	/**
	 * 阶段长度
	 */
	public int phaseLength;
	/**
	 * 体温
	 */
	public float bbt;
	/**
	 * 标记记录
	 */
	public String note = "";
	/**
	 * 下次月经开始日期
	 */
	public Date nextPeriodStart;
	
	/**
	 * 易孕期开始时间
	 */
	public Date fertileStart;
	/**
	 * 描述
	 */
	public String description = "";

	/**
	 * Maps phaseType 1–3 to a name; any other value, including the default 0, gives an empty
	 * string.
	 */
	public String getPhaseName() {
		String result = "";
		switch (phaseType) {
		case 3:
			result = "排卵期";
			break;
		case 2:
			result = "安全期";
			break;
		case 1:
			result = "月经期";
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Maps the six phaseCode values to detailed names; unknown codes give an empty string.
	 */
	public String getPhaseDetailName(){
		String result = "";
		switch (phaseCode) {
		case 101:
			result = "月经期";
			break;
		case 201:
			result = "前安全期";
			break;
		case 202:
			result = "后安全期";
			break;
		case 301:
			result = "前易孕期";
			break;
		case 302:
			result = "排卵日";
			break;
		case 303:
			result = "后易孕期";
			break;
		default:
			break;
		}
		
		 
		return result;
	}
}
