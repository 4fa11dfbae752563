/*
 * Turns a day's minute samples into one basal body temperature through a fixed chain: range
 * filter, time sort, warm-up trim, preference for motionless minutes, then the most common
 * 0.05-degree bin averaged with its neighbours. Filtering builds a new list and the trim is a view
 * of that list, so the caller's list is never reordered or changed.
 */
package com.wellarix.smartpregnancy.utils.temperature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础体温算法: 由一夜的分钟体温采样算出当天的基础体温 (BBT).
 * <p>
 * 1. 只用体温在 [35, 42) 之间的采样 (低于 35 度多为设备未贴身), 按时间排序;
 * 2. 去掉开头的升温阶段 (设备刚佩戴时体温计尚未升到体温), 但至少保留 MIN_SAMPLES 个采样;
 * 3. 优先使用没有翻动的静息采样, 静息采样不足 MIN_SAMPLES 个时使用全部采样;
 * 4. 按 0.05 度分档统计, 取出现次数最多的一档 (次数相同取较高的一档),
 *    基础体温为该档及相邻两档内采样的平均值.
 * 有效采样不足 MIN_SAMPLES 个 (不足半小时) 时无法计算, 返回 null.
 */
public final class BbtAlgorithm {

	/** 至少需要的采样数 (分钟) */
	static final int MIN_SAMPLES = 30;
	/** 佩戴后的升温时间 (分钟) */
	static final int WARM_UP_SAMPLES = 30;
	static final float MIN_BODY_TEMP = 35f;
	static final float MAX_BODY_TEMP = 42f;
	/** 分档宽度 (度) */
	static final float BIN_WIDTH = 0.05f;

	private BbtAlgorithm() {
	}

	/**
	 * @param samples 一天 (前一天中午至当天中午) 的分钟采样
	 * @return 基础体温; 数据不足时为 null
	 */
	public static Float calculateBbt(List<TempSampleData> samples) {
		if (samples == null || samples.isEmpty()) {
			return null;
		}
		List<TempSampleData> valid = new ArrayList<TempSampleData>();
		for (TempSampleData sample : samples) {
			if (sample != null && sample.getTemperature() >= MIN_BODY_TEMP
					&& sample.getTemperature() < MAX_BODY_TEMP) {
				valid.add(sample);
			}
		}
		if (valid.size() < MIN_SAMPLES) {
			return null;
		}
		Collections.sort(valid, new Comparator<TempSampleData>() {
			@Override
			public int compare(TempSampleData lhs, TempSampleData rhs) {
				return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
			}
		});

		// The trim never leaves fewer than MIN_SAMPLES. With 45 valid samples, skip is min(30, 15)
		// = 15, leaving 30; with 100 samples, skip is 30, leaving 70.
		int skip = Math.min(WARM_UP_SAMPLES, valid.size() - MIN_SAMPLES);
		List<TempSampleData> night = valid.subList(skip, valid.size());

		List<TempSampleData> rest = new ArrayList<TempSampleData>();
		for (TempSampleData sample : night) {
			if (sample.getMoveTimes() == 0) {
				rest.add(sample);
			}
		}
		// Falling back to night keeps the minimum count, since night always holds at least
		// MIN_SAMPLES entries.
		if (rest.size() < MIN_SAMPLES) {
			rest = night;
		}

		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (TempSampleData sample : rest) {
			// bin rounds temperature / 0.05, so 36.52 maps to 730 (730.4) and 36.53 maps to 731
			// (730.6).
			int bin = bin(sample.getTemperature());
			Integer count = counts.get(bin);
			counts.put(bin, count == null ? 1 : count + 1);
		}
		int modeBin = 0;
		int modeCount = -1;
		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			int count = entry.getValue();
			// Starting modeCount at -1 lets the first entry win. The key tiebreak then picks the
			// higher bin whatever order the HashMap yields.
			if (count > modeCount || (count == modeCount && entry.getKey() > modeBin)) {
				modeBin = entry.getKey();
				modeCount = count;
			}
		}

		double sum = 0;
		int n = 0;
		for (TempSampleData sample : rest) {
			// Neighbouring bins differ by one, so with mode bin 730 the samples in bins 729 to 731
			// are averaged, which is about 36.425 to 36.575 degrees.
			if (Math.abs(bin(sample.getTemperature()) - modeBin) <= 1) {
				sum += sample.getTemperature();
				n++;
			}
		}
		// n is at least modeCount, which is at least 1, so this never divides by zero.
		return (float) (sum / n);
	}

	private static int bin(float temperature) {
		return Math.round(temperature / BIN_WIDTH);
	}
}
