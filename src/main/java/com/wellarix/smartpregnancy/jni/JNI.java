package com.wellarix.smartpregnancy.jni;

import com.wellarix.smartpregnancy.entity.jnibean.Status;
import com.wellarix.smartpregnancy.entity.jnibean.TotalStatus;
import com.wellarix.smartpregnancy.ovulation.BbtCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础体温周期分析. 这个类原本是本地库 (native 方法) 的 Java 接口, 本地库无法获得,
 * 这里用纯 Java 按同样的调用方式实现:
 * <ul>
 * <li>{@link #getStatus} 对逐日基础体温序列逐日标出月经开始日 (menstruation = 1) 和排卵日 (ovulation = 1);</li>
 * <li>{@link #getTotalStatus} 返回最近一次 getStatus 的整体结论: 正常排卵、怀孕、疑似怀孕、无排卵、
 * 黄体浓度不够 (升温缓慢)、黄体功能不良 (高温期过短或降温缓慢) 以及测得的周期长度.</li>
 * </ul>
 * 判断规则沿用 ovulation.BasalTempAnalyzer / TemperaturePredictor 的做法, 但阈值取自调用参数:
 * <ul>
 * <li>体温按覆盖线分三档: 不高于 覆盖线 + 0.05 为低温, 不低于 覆盖线 + 0.1 为高温, 其间为过渡
 * (覆盖线 36.5 时即 BasalTempAnalyzer 的 36.55 / 36.6 两档); 0、不高于 BbtCalculator.minBbt
 * 或不低于发烧阈值的读数视为缺测 (未佩戴或发烧);</li>
 * <li>排卵日: 升温前的最后一天, 即次日为高温且高于此前最多 6 个读数, 并且不早于本周期的易孕窗口
 * (周期长度 - 14 - 浮动天数), 每个周期只认一次;</li>
 * <li>月经开始日: 排卵后的高温期结束、体温降到低温的第一天, 且次日读数不是高温 (以次日确认,
 * 所以当天的读数不会被标出); 没有测到升温时, 周期到期 (周期长度 - 浮动天数) 后由高温降到低温也算;</li>
 * <li>超过周期长度 + 浮动天数仍未排卵, 按日历进入下一周期;</li>
 * <li>过渡档连续 3 天以上: 升温前为升温缓慢, 降温前为降温缓慢;</li>
 * <li>排卵后持续高温 14 - 16 天为疑似怀孕, 超过 16 天为怀孕; 本周期已过排卵窗口仍无排卵
 * 且有 16 天以上的读数都不是高温为无排卵;</li>
 * <li>高温期短于 lutealDays 天为黄体功能不良.</li>
 * </ul>
 */
public class JNI {

	/** 排卵日到下次月经的天数 (黄体期) */
	private static final int LUTEAL_PHASE_DAYS = 14;
	/** 覆盖线以上多少度以内仍算低温 */
	private static final float LOW_MARGIN = 0.05f;
	/** 覆盖线以上多少度起算高温 */
	private static final float HIGH_MARGIN = 0.1f;
	/** 浮点比较容差, 使 36.55 / 36.6 这样的读数落在正确的一档 */
	private static final float EPSILON = 0.001f;
	/** 判断升温时向前比较的读数个数 */
	private static final int RISE_LOOKBACK = 6;
	/** 连续多少个过渡档读数算升温 / 降温缓慢 */
	private static final int SLOW_CHANGE_DAYS = 3;
	/** 高温期至少多少天才可能是月经而不是高温期中的一次下降 */
	private static final int MIN_HIGH_DAYS = 3;
	/** 无高温多少天算无排卵 */
	private static final int NO_OVULATION_DAYS = 16;
	/** 疑似怀孕的最短持续高温天数 */
	private static final int SUSPECTED_PREGNANT_DAYS = 14;
	/** 超过多少天持续高温算怀孕 */
	private static final int PREGNANT_DAYS = 16;
	/** 可信的周期长度范围 */
	private static final int MIN_CYCLE = 20;
	private static final int MAX_CYCLE = 45;

	private static final int NONE = 0;
	private static final int LOW = 1;
	private static final int BETWEEN = 2;
	private static final int HIGH = 3;

	private TotalStatus totalStatus;

	/** 一个周期内的分析结果 */
	private static class CycleResult {
		int start;
		int ovulation = -1;
		int menses = -1;
		boolean slowRise;
		boolean slowFall;
		boolean shortLuteal;
		/** 周期内的有效读数与高温读数个数 */
		int validCount;
		int highCount;
	}

	/**
	 * @param bbt 逐日基础体温, 最后一个为最新一天, 0 为缺测
	 * @param length 使用 bbt 的前 length 个
	 * @param dayInCycle bbt[0] 在当前月经周期中的天数 (0 为月经开始日)
	 * @param cycleLength 月经周期长度
	 * @param feverThreshold 发烧阈值, 不低于它的读数不参与分析
	 * @param lutealDays 正常高温期的最少天数
	 * @param floatDay 月经周期浮动天数
	 * @param coverLine 高低温分界 (覆盖线)
	 * @return 与输入逐日对应的状态
	 */
	public Status[] getStatus(float[] bbt, int length, int dayInCycle, int cycleLength,
			float feverThreshold, int lutealDays, int floatDay, float coverLine) {
		int n = Math.max(0, Math.min(length, bbt == null ? 0 : bbt.length));
		int cycle = cycleLength > 0 ? cycleLength : 28;
		int windowStart = Math.max(1, cycle - LUTEAL_PHASE_DAYS - floatDay);
		int windowEnd = cycle - LUTEAL_PHASE_DAYS + floatDay;

		Status[] statuses = new Status[n];
		int[] phase = new int[n];
		int validCount = 0;
		for (int i = 0; i < n; i++) {
			statuses[i] = new Status();
			phase[i] = classify(bbt[i], feverThreshold, coverLine);
			if (phase[i] != NONE) {
				validCount++;
			}
		}

		List<CycleResult> cycles = new ArrayList<CycleResult>();
		CycleResult current = new CycleResult();
		current.start = -dayInCycle;
		for (int i = 0; i < n; i++) {
			if (phase[i] == NONE) {
				continue;
			}
			current.validCount++;
			if (phase[i] == HIGH) {
				current.highCount++;
			}
			int next = i + 1 < n ? phase[i + 1] : NONE;
			boolean fallConfirmed = phase[i] == LOW && i + 1 < n && next != HIGH;
			if (current.ovulation < 0) {
				if (phase[i] != HIGH && next == HIGH && i - current.start >= windowStart
						&& bbt[i + 1] > maxBefore(bbt, phase, i)) {
					// 排卵: 次日升到高温, 并高于此前的读数
					statuses[i].ovulation = 1;
					current.ovulation = i;
					current.slowRise = countBetweenBefore(phase, i + 1) >= SLOW_CHANGE_DAYS;
				} else if (fallConfirmed && i - current.start >= cycle - floatDay
						&& previousPhase(phase, i) == HIGH) {
					// 升温不在数据里 (周期开始于数据之前或中间缺测), 月经到期时的降温仍认作月经开始
					statuses[i].menstruation = 1;
					current.menses = i;
					cycles.add(current);
					current = new CycleResult();
					current.start = i;
				} else if (i - current.start >= cycle + floatDay) {
					// 超过周期加浮动天数仍未见排卵: 这个周期无排卵, 按日历进入下一周期
					cycles.add(current);
					current = new CycleResult();
					current.start = i;
				}
			} else if (fallConfirmed && i - current.ovulation > MIN_HIGH_DAYS
					&& previousPhase(phase, i) != LOW) {
				// 月经: 高温期后第一天低温, 次日确认
				statuses[i].menstruation = 1;
				current.menses = i;
				current.shortLuteal = i - current.ovulation - 1 < lutealDays;
				current.slowFall = countBetweenBefore(phase, i) >= SLOW_CHANGE_DAYS;
				cycles.add(current);
				current = new CycleResult();
				current.start = i;
			}
		}

		totalStatus = summarize(cycles, current, phase, n, validCount, cycle, windowEnd);
		return statuses;
	}

	/**
	 * @return 最近一次 getStatus 的整体结论; 尚未调用时为 null
	 */
	public TotalStatus getTotalStatus() {
		return totalStatus;
	}

	private TotalStatus summarize(List<CycleResult> cycles, CycleResult current, int[] phase,
			int n, int validCount, int cycle, int windowEnd) {
		TotalStatus total = new TotalStatus();
		total.setMensCyc(measuredCycleLength(cycles, cycle));
		if (validCount == 0) {
			return total;
		}
		int last = lastValid(phase, n);
		if (current.ovulation >= 0) {
			// 本周期已排卵: 看排卵后持续高温的天数
			CycleResult previous = lastOvulatedCycle(cycles);
			boolean corpusFunction = previous != null && (previous.shortLuteal || previous.slowFall);
			boolean normal = !current.slowRise && !corpusFunction;
			total.setNormalOvu(normal ? 1 : 0);
			total.setCorpusConcentration(current.slowRise ? 1 : 0);
			total.setCorpusFunction(corpusFunction ? 1 : 0);
			int highDays = n - 1 - current.ovulation;
			if (last >= 0 && phase[last] == HIGH) {
				if (highDays > PREGNANT_DAYS) {
					total.setPregnant(1);
				} else if (highDays >= SUSPECTED_PREGNANT_DAYS) {
					total.setPregnantSUspected(1);
				}
			}
		} else if (n - 1 - current.start <= windowEnd) {
			// 本周期还没到排卵窗口结束: 以上一个完整周期为准
			CycleResult previous = cycles.isEmpty() ? null : cycles.get(cycles.size() - 1);
			if (previous != null) {
				if (previous.ovulation < 0) {
					if (previous.highCount == 0 && previous.validCount >= NO_OVULATION_DAYS) {
						total.setOvuProblem(1);
					}
				} else {
					boolean corpusFunction = previous.shortLuteal || previous.slowFall;
					total.setNormalOvu(!previous.slowRise && !corpusFunction ? 1 : 0);
					total.setCorpusConcentration(previous.slowRise ? 1 : 0);
					total.setCorpusFunction(corpusFunction ? 1 : 0);
				}
			}
		} else if (current.highCount == 0 && current.validCount >= NO_OVULATION_DAYS) {
			// 已过排卵窗口, 16 天以上没有高温
			total.setOvuProblem(1);
		}
		return total;
	}

	private int classify(float value, float feverThreshold, float coverLine) {
		if (value <= BbtCalculator.minBbt || value >= feverThreshold) {
			return NONE;
		}
		if (value <= coverLine + LOW_MARGIN + EPSILON) {
			return LOW;
		}
		if (value >= coverLine + HIGH_MARGIN - EPSILON) {
			return HIGH;
		}
		return BETWEEN;
	}

	/** index 及之前最多 RISE_LOOKBACK 个有效读数的最大值 */
	private static float maxBefore(float[] bbt, int[] phase, int index) {
		float max = 0;
		int count = 0;
		for (int i = index; i >= 0 && count < RISE_LOOKBACK; i--) {
			if (phase[i] != NONE) {
				max = Math.max(max, bbt[i]);
				count++;
			}
		}
		return max;
	}

	/** index 之前紧挨着的过渡档读数个数 (跳过缺测) */
	private static int countBetweenBefore(int[] phase, int index) {
		int count = 0;
		for (int i = index - 1; i >= 0; i--) {
			if (phase[i] == NONE) {
				continue;
			}
			if (phase[i] != BETWEEN) {
				break;
			}
			count++;
		}
		return count;
	}

	/** index 之前最近一个有效读数的档位 */
	private static int previousPhase(int[] phase, int index) {
		for (int i = index - 1; i >= 0; i--) {
			if (phase[i] != NONE) {
				return phase[i];
			}
		}
		return NONE;
	}

	private static int lastValid(int[] phase, int n) {
		for (int i = n - 1; i >= 0; i--) {
			if (phase[i] != NONE) {
				return i;
			}
		}
		return -1;
	}

	private static CycleResult lastOvulatedCycle(List<CycleResult> cycles) {
		for (int i = cycles.size() - 1; i >= 0; i--) {
			if (cycles.get(i).ovulation >= 0) {
				return cycles.get(i);
			}
		}
		return null;
	}

	/** 最近两次测得的月经开始日之间的天数; 没有或不可信时用设定的周期长度 */
	private static int measuredCycleLength(List<CycleResult> cycles, int cycle) {
		int lastMenses = -1;
		for (int i = cycles.size() - 1; i >= 0; i--) {
			int menses = cycles.get(i).menses;
			if (menses < 0) {
				continue;
			}
			if (lastMenses < 0) {
				lastMenses = menses;
			} else {
				int length = lastMenses - menses;
				return length >= MIN_CYCLE && length <= MAX_CYCLE ? length : cycle;
			}
		}
		return cycle;
	}
}
