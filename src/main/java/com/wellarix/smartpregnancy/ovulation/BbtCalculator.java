/*
 * Reduces a list of timed temperature samples to one basal body temperature per day. groupByDay
 * buckets samples around a noon cutoff and filterValidTimes drops daytime readings. meetsLowRatio
 * flags days with enough high readings. BbtAlgorithm.calculateBbt turns each remaining day into a
 * value that is range-checked, rounded and wrapped in a BbtResult. getResults runs the whole pass
 * on each call, and the setters only change thresholds and hours read during it, so they take
 * effect only if called first.
 */
package com.wellarix.smartpregnancy.ovulation;

import android.content.Context;

import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.temperature.BbtAlgorithm;
import com.wellarix.smartpregnancy.utils.temperature.TempSampleData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 根据体温表列表推算BBT值
 * 
 */
public class BbtCalculator {
	public class TempSample {
		public String date;
		public float temperature;
	}
	
	/**
	 * Accepted values for setMethod; the method field holds one of them.
	 */
	private static final String METHOD_AVERAGE = "bbt为平均值";
	private static final String METHOD_LONGEST_DURATION = "bbt为持续时间最长的值";
	private static final String METHOD_PEAK_BEFORE = "bbt为取最高温度的前";
	
	private List<MTempreature> temperatures;
	private String tag = "BBT4Day";
	
	/**
	 * Daytime window [startHour, endHour) whose samples are dropped, except one at exactly
	 * startHour:00.
	 */
	private int startHour = 8;          //默认参数
	private int endHour = 21;
	private String method = METHOD_PEAK_BEFORE;
	/**
	 * highTempThreshold with minRatio drive meetsLowRatio; lowTempThreshold with maxRatio drive
	 * exceedsHighRatio.
	 */
	private float highTempThreshold = 37.5f;
	private float minRatio = 0.2f;
	private float lowTempThreshold = 35f;
	private float maxRatio = 0.1f;
	
	/**
	 * Static, so shared by all instances; calculate overwrites it for each day group, leaving the
	 * outcome of the last group processed.
	 */
	public static boolean calculated = false;	
	/**
	 * Exclusive bounds: a computed BBT at or beyond either one is discarded.
	 */
	public static float minBbt = 34f;
	public static float maxBbt = 42f;
	
	
	public BbtCalculator(List<MTempreature> _temperatures) {
		temperatures = _temperatures;
	}

	/**
	 * 按日期进行归类，以12点为分期点
	 * @return
	 */
	private HashMap<String, List<MTempreature>> groupByDay() {
		// Keys are yyyyMMdd, and yyyyMMddHHmm sample dates are compared as numbers with that day's
		// 12:00, so one night's readings share a key. For example, 201305102230 goes under
		// 20130511, and so do 201305110630 and 201305111200.
		HashMap<String, List<MTempreature>> tsRecords = new HashMap<String, List<MTempreature>>();
		int hour = 12;
		for (MTempreature t : temperatures) {
			String tDate = t.date;
			
			String yyyyMMdd = tDate.substring(0, 8);
			String groupDate = yyyyMMdd + hour + "00";
			if (Long.parseLong(tDate) > Long.parseLong(groupDate)) {
				groupDate = DateUtils3.addDaysToString(yyyyMMdd, 1);
				if (tsRecords.containsKey(groupDate)) {
					tsRecords.get(groupDate).add(t);
				} else {
					List<MTempreature> groupTemps = new ArrayList<MTempreature>();
					groupTemps.add(t);
					tsRecords.put(groupDate, groupTemps);
				}
			} else {
				if (tsRecords.containsKey(yyyyMMdd)) {
					tsRecords.get(yyyyMMdd).add(t);
				} else {
					List<MTempreature> groupTemps = new ArrayList<MTempreature>();
					groupTemps.add(t);
					tsRecords.put(yyyyMMdd, groupTemps);
				}
			}

		}
		return tsRecords;
	}

	/**
	 * 判断高于高温值的数据所占比例是否达到最低比例
	 * @param temps
	 * @return
	 */
	private boolean meetsLowRatio(List<MTempreature> temps){
		// True when at least minRatio of the samples exceed highTempThreshold; with the defaults,
		// 2 readings above 37.5 out of 10 gives 0.2 and passes. Null or empty input gives false.
		if(temps == null || temps.size() < 1){
			return false;
		}
		int count = 0;
		for(MTempreature t : temps){
			if(t.temperature1 > highTempThreshold){
				count++;
			}
		}
		return ((float)count/temps.size() >= minRatio);
	}
	
	/**
	 * 判断高于低温值的数据所占比例是否超过最高比例
	 * @param temps
	 * @return
	 */
	private boolean exceedsHighRatio(List<MTempreature> temps){
		// True when more than maxRatio of the samples exceed lowTempThreshold; 2 of 10 above 35
		// gives 0.2, which is over 0.1. No such samples, or an empty list, gives false.
		if(temps == null || temps.size() < 1){
			return false;
		}
		int count = 0;
		for(MTempreature t : temps){
			if(t.temperature1 > lowTempThreshold){
				count ++;
			}
		}		
		if(count == 0){
			return false;
		}
		if((float)count/temps.size() > maxRatio){
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * 按天计算BBT值，无效的BBT不加入结果
	 * @param method
	 * @param context
	 * @return
	 */
	private ArrayList<BbtResult> calculate(String method, Context context) {
		// Null or empty input returns null rather than an empty list.
		if (temperatures == null || temperatures.size()<1) {
			calculated = false;
			return null;
		}

		// 按日期归属
		HashMap<String, List<MTempreature>> tDaysMap = groupByDay();
		
		Set<Map.Entry<String, List<MTempreature>>> groupsSet = tDaysMap.entrySet();
		if (groupsSet.isEmpty()) {
			System.out.println("划分天数为空");
			calculated = false;
			return null;
		}
		ArrayList<BbtResult> resultsList = new ArrayList<BbtResult>();
		
		// 遍历每日BBT记录进行计算
		Iterator<Map.Entry<String, List<MTempreature>>> it = groupsSet.iterator();
		SleepInfoDao sleepDao = SleepInfoDao.getInstance(context);
		while (it.hasNext()) {
			Map.Entry<String, List<MTempreature>> entry = it.next();
			
			List<MTempreature> dayTemps = entry.getValue();    //接收每天的体温表数据

			BbtResult rT = new BbtResult();
			// A day with no sample left after filtering produces no result.
			List<MTempreature> daySubMap = filterValidTimes(dayTemps);
			// 数据分组
			if (daySubMap == null || daySubMap.size() <= 0) {	//若每天时间段内无有效数据
				calculated = false;
				continue;
			} else {
				//判断高温数据比例是否达到最低比例
				if(meetsLowRatio(daySubMap)){
					rT.sustainedHigh = true;
				} 
			}
			// 计算基础体温
			List<TempSampleData> hourTempList = new ArrayList<>();
			// Timestamps go to BbtAlgorithm as the yyyyMMddHHmm digits parsed as a long.
			for (int i = 0; i < daySubMap.size(); i++) {
				TempSampleData tTempSampleData = new TempSampleData();
				tTempSampleData.setTime(Long.parseLong(daySubMap.get(i).date));
				tTempSampleData.setMoveTimes(daySubMap.get(i).moveTimes);
				tTempSampleData.setTemperature(daySubMap.get(i).temperature1);
				hourTempList.add(tTempSampleData);
			}
			Float resultBbt = null;
				// An exception leaves resultBbt null, so the range check below skips the day.
				try {
					// 调用新计算方法
					resultBbt = BbtAlgorithm.calculateBbt(hourTempList);
				} catch(Exception e){
					e.printStackTrace();
					calculated = false;
				}
				
				
			if (resultBbt==null || resultBbt<=minBbt || resultBbt>=maxBbt) {
				calculated = false;
				Logger.log(tag, "未计算出bbt或在非法范围内：" + rT.date);
				continue;
			}
			calculated = true;
			// Rounded half-up to two decimals, so 36.4567 becomes 36.46.
			rT.bbt = (float)new BigDecimal(resultBbt).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			
							
			rT.tempRange = 0;
			// The date comes from the last kept sample's own timestamp, not the group key, so it
			// is the previous day when that sample is an evening reading.
			String dtStr = daySubMap.get(hourTempList.size() -1).date; // 根据体温数据时间戳获取用于显示的日期字符串
			String str_year = dtStr.substring(0, 4);
			String str_month = dtStr.substring(4, 6);
			String str_day = dtStr.substring(6, 8);
			rT.date = str_year + str_month + str_day;
			Logger.log(tag, "新的基础体温算法计算出bbt：" +rT.date+"-"+resultBbt);
			// valid reflects whether a sleep record exists for that sample's day (yyyyMMdd, the key
			// sleep rows are stored under).
			if(sleepDao.findSleepByDate(rT.date)==null){
				rT.valid = false;
			}else{
				rT.valid = true;
			}
			rT.ratioText = "";
			rT.percentage = 0;
			rT.timeRange = "";
			rT.method = "1";
		
			resultsList.add(rT);
		}
		return resultsList;
	}

	/**
	 * 过滤取样时间，保留取值时间段以外及开始整点的数据
	 * 
	 * @param srcList
	 * @return
	 */
	private List<MTempreature> filterValidTimes(List<MTempreature> srcList) {
		// Keeps samples whose hour is outside [startHour, endHour), plus one at exactly
		// startHour:00. With the defaults of 8 and 21, samples at 07:59, 08:00 and 21:00 stay,
		// while 08:01 and 20:59 are dropped. Hour and minute come from characters 8–12 of the
		// date.
		if (srcList == null || srcList.size() < 1)
			return null;

		List<MTempreature> resultList = new ArrayList<MTempreature>();
		for (int i = 0; i < srcList.size(); i++) {
			MTempreature item = srcList.get(i);
			String recordDate = item.date;
			int hourDec = Integer.parseInt(recordDate.substring(8, 10));
			int minutesDec = Integer.parseInt(recordDate.substring(10, 12));
			if (hourDec >= startHour && hourDec < endHour) {
				if(hourDec == startHour && minutesDec == 0){
					resultList.add(item);
					Logger.log("BBT4Day---", "有效数据时间---" + item.date + "温度----" + item.temperature1);
				}
				
			} else {
				resultList.add(item);
				Logger.log("BBT4Day---", "有效数据时间---" + item.date + "温度----" + item.temperature1);
			}
		}
		return resultList;

	}

	/**
	 * 获取每天的BBT计算结果
	 * 
	 * @return
	 */
	public ArrayList<BbtResult> getResults(Context context) {
		// Recomputes on every call; nothing is cached.
		return calculate(method, context);
	}

	/**
	 * 设置计算方法
	 * 
	 * @param method
	 */
	public void setMethod(String method) {
		// Any other string is ignored, so the previous method stays.
		if (method.equals(METHOD_AVERAGE) || method.equals(METHOD_LONGEST_DURATION)
				|| method.equals(METHOD_PEAK_BEFORE)) {
			this.method = method;
		}
	}

	/**
	 * 高温数据的最低比例
	 * @param minR
	 */
	public void setMinRatio(float minR) {
		minRatio = minR;
	}
	/**
	 * 高温值
	 * @param val
	 */
	public void setHighTempThreshold(float val) {
		this.highTempThreshold = val;
	}
	/**
	 * 低温值以上数据的最高比例
	 * @param maxR
	 */
	public void setMaxRatio(float maxR) {
		maxRatio = maxR;
	}
	/**
	 * 低温值
	 * @param val
	 */
	public void setLowTempThreshold(float val) {
		this.lowTempThreshold = val;
	}

	
	/**
	 * 设置统计点取值时间段结束
	 * 
	 * @param endHr
	 */
	public void setEndHour(int endHr) {
		// Exclusive bound: a sample at exactly endHour:00 is kept.
		endHour = endHr;
	}

	/**
	 * 设置统计点取值时间段开始
	 * 
	 * @param startHr
	 */
	public void setStartHour(int startHr) {
		// A sample at exactly startHour:00 is kept even though later minutes of that hour are
		// dropped.
		startHour = startHr;
	}
}
