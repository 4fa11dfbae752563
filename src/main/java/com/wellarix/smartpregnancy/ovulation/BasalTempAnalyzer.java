/*
 * Classifies a series of daily basal body temperature readings, oldest first with the last one
 * taken as today, into high, low, between, above-range and below-range bands using shared static
 * thresholds, and turns the pattern into a CycleDay carrying an advice note and description. A
 * constructor wraps the readings as NamedValue records and immediately estimates the cycle length
 * from the spacing of low-to-high rises, storing it in a static field that every instance shares.
 * analyze() branches on the bands of today and yesterday and delegates to fillHighPhaseAdvice,
 * fillLowPhaseAdvice or fillBetweenPhaseAdvice. Those methods walk backward to the nearest day in
 * the opposite band or, failing that, project forward from the latest transition using the cycle
 * length. A selected flag set on a record switches later calls on the same records to the
 * pregnancy-related messages.
 */
package com.wellarix.smartpregnancy.ovulation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 基础体温分析
 */
public class BasalTempAnalyzer {
    public static final String ovulationMarkText = "今日为排卵日";
    public static final String periodMarkText = "月经开始日";

    /**
     * These bounds are public static and are read afresh by every phaseOf call, so changing them
     * reclassifies every reading for every analyzer; values strictly between lowPhaseMax and
     * highPhaseMin (above 36.55 and below 36.6 by default) fall in no band and become
     * PHASE_BETWEEN.
     */
    public static float highPhaseMax = 37.0F;// 排卵期高温最大值
    public static float highPhaseMin = 36.6F;// 排卵期高温最小值

    public static float lowPhaseMax = 36.55F;// 非排卵期低温最大值
    public static float lowPhaseMin = 36.0F;// 非排卵期低温最小值

    public static float highPhaseMaxRef = 37.0F;// 排卵期高温最大值参考，默认为37
    public static float highPhaseMinRef = 36.6F;// 排卵期高温最小值参考，默认为36.6
    public static float lowPhaseMaxRef = 36.55F;// 非排卵期低温最大值参考，默认为36.55
    public static float lowPhaseMinRef = 36.0F;// 非排卵期低温最小值参考，默认为36
    /**
     * Shared by all instances and overwritten by estimateCycleLength only with a value from 25 to
     * 35, so it stays a non-zero divisor for the cycle counts in the fill methods.
     */
    private static int cycleLength = 28;//平均周期长度
    /**
     * Ordered oldest to newest: the last element is today and size() - 2 is yesterday; each name
     * must parse as a yyyyMMdd date.
     */
    private List<NamedValue> records;
    /**
     * The five codes that phaseOf returns; every reading maps to exactly one of them.
     */
    public static final int PHASE_HIGH = 1;
    public static final int PHASE_LOW = 0;
    public static final int PHASE_ABOVE_MAX = 2;//高温期升高超过最大值
    public static final int PHASE_BELOW_MIN = 3;//低温期降低超过最小值
    public static final int PHASE_BETWEEN = 4;//阶段之间

    /**
     * Used only by recordsInRange, which drops readings at or above 37.5 or at or below 36.0
     * before a phase average; a low reading of exactly 36.0 is therefore excluded even though
     * phaseOf counts it as PHASE_LOW.
     */
    public static float feverThreshold = 37.5F;//发烧阀值
    public static float lowThreshold = 36.0F;//低体温阀值

    private void clearMarks() {
        for (int i = 0; i < records.size(); i++) {
            NamedValue curRecord = records.get(i);
            curRecord.selected = false;
        }
    }

    /**
     * Keeps the input order, copies bbt into value and date into name, and starts each record
     * unmarked so hasMarkedRecord is false for a fresh analyzer.
     */
    private List<NamedValue> convertRecords(List<BbtResult> rs) {
        List<NamedValue> list = new ArrayList<NamedValue>();
        for (BbtResult nv : rs) {
            NamedValue record = new NamedValue();
            record.value = nv.bbt;
            record.name = nv.date;
            record.selected = false;
            list.add(record);
        }
        return list;
    }


    /**
     * The cycle length is estimated here, so records must be set before estimateCycleLength runs;
     * that call needs parseable dates.
     */
    public BasalTempAnalyzer(List<BbtResult> rs) {
        this.records = convertRecords(rs);
        estimateCycleLength();
    }

    /**
     * The caller's list is used directly, so selection marks set during analysis stay on the
     * caller's NamedValue objects and affect any later analyzer built from the same list.
     */
    public BasalTempAnalyzer(List<NamedValue> rs, int ovulationDay) {
        this.records = rs;
        estimateCycleLength();
    }

    /**
     * Divides the float sum by the element count, then rounds to two decimals by formatting and
     * reparsing, so 36.6666 becomes 36.67.
     */
    private float averageTemperature(List<NamedValue> records) {
        float avg = 0;
        int count = records.size();
        float sum = 0;
        for (NamedValue nv : records) {
            sum = sum + nv.value;
        }
        avg = sum / count;
        // US symbols guarantee a period as the decimal separator, which Float.parseFloat requires;
        // a locale that uses a comma would make the reparse fail.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String temp = decimalFormat.format(avg);
        avg = Float.parseFloat(temp);
        return avg;
    }

    public void scanRecords(List<NamedValue> records2) {
        for (NamedValue bv : records2) {
            String name = bv.name;

        }

    }

    private CycleDay createResult() {
        CycleDay result = new CycleDay();
        return result;
    }

    /**
     * Checks the high band first, then the low band, then the two out-of-range sides; whatever is
     * left, including the gap between the bands, is PHASE_BETWEEN. With the defaults, 36.8 is
     * high, 36.3 low, 37.2 above max, 35.8 below min and 36.58 between.
     */
    private int phaseOf(NamedValue current) {
        int phase = -1;
        float value = current.value;
        if (value <= highPhaseMax && value >= highPhaseMin) {
            phase = PHASE_HIGH;
        } else if (value <= lowPhaseMax && value >= lowPhaseMin) {
            phase = PHASE_LOW;
        } else if (value > highPhaseMax) {
            phase = PHASE_ABOVE_MAX;
        } else if (value < lowPhaseMin) {
            phase = PHASE_BELOW_MIN;
        } else {
            phase = PHASE_BETWEEN;
        }
        return phase;
    }


    private String formatDate(Date value) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateString = sdf.format(value);
        return dateString;
    }

    /**
     * 将"yyyyMMdd"格式的日期字符串解析后加n天
     *
     * @param aDate 原始日期
     * @param days  需要加的天数
     * @return 日期
     */
    private Date parseAndAddDays(String aDate, int days) {
        // Parses at midnight in the default time zone; on a parse failure the stack trace is
        // printed and a null date is passed on to addDays.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date value = null;
        try {
            value = sdf.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return addDays(value, days);
    }

    /**
     * Calendar.add on DATE carries over into the month and year, so adding days past a month end
     * lands in the next month.
     */
    private Date addDays(Date value, int days) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(value);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * The only mark set in this class comes from fillHighPhaseAdvice when a high phase reaches 15
     * or 16 days, so true here means the records are being treated as a pregnancy.
     */
    private boolean hasMarkedRecord() {
        for (int i = records.size() - 1; i >= 0; i--) {
            NamedValue record = records.get(i);
            if (record.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes indices from low to high inclusive, so the caller passes the later index first; low
     * must be at least 0 and high below size(), and low greater than high yields an empty list.
     */
    private ArrayList<NamedValue> recordsInRange(int high, int low) {
        ArrayList<NamedValue> clips = new ArrayList<NamedValue>();
        for (int i = low; i <= high; i++) {
            NamedValue record = records.get(i);
            float value = record.value;
            if (value >= feverThreshold || value <= lowThreshold) {
                continue;
            }
            clips.add(record);
        }
        return clips;
    }

    /**
     * Returns null when the string is not yyyyMMdd, after printing the stack trace.
     */
    private Date parseDate(String line) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date value = null;
        try {
            value = sdf.parse(line);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Scans from the newest record backward for a low day directly followed by a high day,
     * counting matches until the nth one. i == 1 returns the index of the high day, any other i
     * the index of the low day before it. Example: bands L L H H L give index 2 for i = 1 and 1
     * for i = 0. With fewer than n matches the loop runs to the start and returns the oldest
     * match, and -1 only when there is none.
     */
    private int findHighStartIndex(int i, int n) {
        int index = -1;
        int next = -1;
        int curPhase = -1;
        int nextPhase = -1;
        int count = 0;
        for (int j = records.size() - 1; j >= 0; j--) {
            NamedValue current = records.get(j);
            curPhase = phaseOf(current);
            next = j - 1;
            if (next < 0) {
                continue;
            }
            nextPhase = phaseOf(records.get(next));
            if (curPhase == PHASE_HIGH && nextPhase == PHASE_LOW) {
                // 之前为低体温，之后为高体温
                if (i == 1) {
                    index = j;
                } else {
                    index = next;
                }
                count++;
                if (n == count) {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Mirror of findHighStartIndex for a high day directly followed by a low day; here i == 1
     * returns the earlier, high index and any other i the later, low index. In both finders, i ==
     * 1 selects the high-side end of the transition.
     */
    private int findLowStartIndex(int i, int n) {
        int index = -1;
        int next = -1;
        int curPhase = -1;
        int nextPhase = -1;
        int count = 0;
        for (int j = records.size() - 1; j >= 0; j--) {
            NamedValue current = records.get(j);
            curPhase = phaseOf(current);
            next = j - 1;
            if (next < 0) {
                continue;
            }
            nextPhase = phaseOf(records.get(next));
            if (curPhase == PHASE_LOW && nextPhase == PHASE_HIGH) {
                // 之前为高体温，之后为低体温
                if (i == 1) {
                    index = next;
                } else {
                    index = j;
                }
                count++;
                if (n == count) {
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Counts across the whole history, so high readings from several cycles add up toward the
     * minimum of 10 required by getHighPhaseAverage.
     */
    private int countHighPhase() {
        int count = 0;
        for (NamedValue record : records) {
            int phase = phaseOf(record);
            if (PHASE_HIGH == phase) {
                count++;
            }
        }

        return count;
    }

    private int countLowPhase() {
        int count = 0;
        for (NamedValue record : records) {
            int phase = phaseOf(record);
            if (phase == PHASE_LOW) {
                count++;
            }
        }

        return count;
    }

    /**
     * Used when today is high and yesterday is high or out of range. The backward walk stops at
     * the nearest low day before yesterday; distance is the number of records from that low day to
     * today. If the day after it is high or between, the note depends on how far into the high
     * phase today is. Otherwise the note is projected from the latest low-to-high rise.
     */
    private void fillHighPhaseAdvice(CycleDay result) {
        int betweenCount = 0;
        int curPhase = -1;
        int index = records.size() - 2;//当前索引 要取倒数第二条才是昨天的记录
        // 判断最后一条是否已确定排卵
        int distance = 0;
        boolean dayAfterOvulation = false;
        // The loop stops at index 1, so record 0 is never examined, and with fewer than three
        // records it does not run at all.
        for (; index > 0; index--) {
            curPhase = phaseOf(records.get(index));
            if (curPhase == PHASE_BETWEEN) {
                betweenCount++;
            }
            if (curPhase == PHASE_LOW) {
                curPhase = phaseOf(records.get(index + 1));
                // Looks one record forward to confirm the low day was followed by a rise; an
                // out-of-range day after it leaves the rise unconfirmed.
                dayAfterOvulation = (curPhase == PHASE_HIGH || curPhase == PHASE_BETWEEN);
                distance = records.size() - 1 - index;
                break;
            }
        }
        // A low day found at index size() - 2 gives distance 1, so distance 0 only means no low
        // day was found.
        if (distance == 0) {
            result.note = "数据太少啦，还推测不出排卵期，持续使用哦~~~";


        } else {
            if (dayAfterOvulation) {
                //已确认排卵

                if (distance > 0 && distance <= 7) {
                    result.note = ("今日是排卵后第:" + distance + "天,赶紧努力还有机会哦~~");
                } else if (distance > 7 && distance <= 14) {
                    result.note = ("今日是排卵后第:" + distance + "天,歇歇养好身体~~");
                } else if (distance > 14 && distance <= 16) {
                    // Reaching 15 or 16 high days marks today's record, which later switches
                    // analyze and this method's longer-distance branch to pregnancy messages.
                    result.note = ("排卵后第" + distance + "天拉！仍然持续高温，怀孕的几率很大啊，持续关注哦!!!");
                    //标记最后一条记录
                    NamedValue nvOvulationDay = records.get(records.size() - 1);
                    nvOvulationDay.selected = true;
                } else if (distance > 16) {
                    if (hasMarkedRecord()) {
                        result.note = ("孕期多注意休息哦~~~");
                    } else {
                        result.note = ("排卵后第" + distance + "天拉！怀孕啦，赶快去医院检查一下!!!");
                    }
                }
            } else {
                //未确认排卵
                List<NamedValue> transRecords = getLowToHighTransitions();
                if (transRecords.size() > 0) {
                    NamedValue nv = transRecords.get(0);
                    String lastCycleMenseDate = nv.name;
                    // Example with cycleLength 28 and the latest rise 40 days before today:
                    // cycleCount = 40 / 28 = 1, the projected date is the rise plus 29 days, and
                    // guessDay = (40 - 29) + 1 = 12, which selects the 8 to 14 day message. A rise
                    // within the last 28 days gives cycleCount 0 and guessDay equal to the days
                    // since the rise.
                    int cycleCount = (int) daysBetween(parseDate(lastCycleMenseDate), parseDate(records.get(records.size() - 1).name)) / cycleLength;
                    Date ovulationDate = parseAndAddDays(lastCycleMenseDate, cycleLength * cycleCount + cycleCount);//预测排卵日
                    NamedValue lastRecord = records.get(records.size() - 1);
                    int guessDay = (int) daysBetween(ovulationDate, parseDate(lastRecord.name)) + cycleCount;//加上之前的
                    String othernote = "嗯...中间可能忘了佩戴错过了排卵期哦根据上" + cycleCount + "次的排卵日推测,";

                    if (guessDay <= 7) {
                        result.note = (othernote + "今天可能是排卵第" + guessDay + "天,还有怀孕的可能哦");
                    } else if (guessDay > 7 && guessDay <= 14) {
                        result.note = (othernote + "今天可能是排卵第" + guessDay + "天,好好休养一下吧");
                    } else if (guessDay > 14 && guessDay <= 16) {
                        result.note = (othernote + "今天可能是排卵第" + guessDay + "天,仍处于高温，可能怀孕了~~");
                    } else if (guessDay > 16) {
                        result.note = (othernote + "今天可能是排卵第" + guessDay + "天,仍处于高温，怀孕几率比较大，快去医院检查一下吧~~");
                    }
                } else {
                    result.note = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }


            }
        }

        // betweenCount covers only the records walked before the low day was found, or every
        // record from index 1 up to yesterday if none was found.
        if (betweenCount >= 3) {
            result.description = ("体温上升缓慢，可能存在黄体浓度不够！");
        }
    }

    /**
     * 低温期处理,判断下次月经日
     *
     * @param result
     */
    private void fillLowPhaseAdvice(CycleDay result) {
        int betweenCount = 0;
        int curPhase = -1;
        int index = records.size() - 2;//当前索引 要取倒数第二条才是昨天的记录
        int distance = 0;
        boolean dayAfterMense = false;
        // Same walk as fillHighPhaseAdvice but looking for the nearest high day; the day after it
        // being low or between confirms a fall, and distance counts the records since that high
        // day.
        for (; index > 0; index--) {
            curPhase = phaseOf(records.get(index));
            if (curPhase == PHASE_BETWEEN) {
                betweenCount++;
            }
            if (curPhase == PHASE_HIGH) {
                //取下一个
                curPhase = phaseOf(records.get(index + 1));
                dayAfterMense = (curPhase == PHASE_LOW || curPhase == PHASE_BETWEEN);
                distance = records.size() - 1 - index;
                break;
            }
        }
        // With no high day found, fewer than 16 records is treated as too little data, while 16 or
        // more records means a long low stretch without a rise.
        if (distance == 0) {
            if (records.size() < 16) {
                result.note = "数据太少啦，还推测不出月经期，持续使用哦~~~";
            } else {
                result.note = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
            }
        } else {
            if (dayAfterMense) {
                if (distance > 0 && distance <= 7) {
                    result.note = ("经期第" + distance + "天多休息哦~~");
                } else if (distance > 7 && distance <= 14) {
                    result.note = ("养精蓄锐，等待下一次排卵期到来~~");
                } else if (distance > 14 && distance <= 16) {
                    result.note = ("排卵期临近，可以适当安排同房哦~~~");
                } else if (distance > 16) {
                    result.note = ("嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧");
                }
            } else {

                // The newest high-to-low fall is element 0, because getHighToLowTransitions scans
                // from the end; the projection uses the same cycleCount arithmetic as the
                // high-phase fallback.
                List<NamedValue> transRecords = getHighToLowTransitions();
                if (transRecords.size() > 0) {
                    NamedValue nv = transRecords.get(0);
                    String lastCycleMenseDate = nv.name;
                    int cycleCount = (int) daysBetween(parseDate(lastCycleMenseDate), parseDate(records.get(records.size() - 1).name)) / cycleLength;
                    Date monthlyDate = parseAndAddDays(lastCycleMenseDate, cycleLength * cycleCount + cycleCount);//预测月经开始日
                    NamedValue lastRecord = records.get(records.size() - 1);
                    int guessDay = (int) daysBetween(monthlyDate, parseDate(lastRecord.name)) + cycleCount;//加上之前的
                    String othernote = "嗯...中间可能忘了佩戴错过了月经期哦根据上" + cycleCount + "次的月经日推测,";

                    if (guessDay <= 7) {
                        result.note = (othernote + "今天可能是月经第" + guessDay + "天");
                    } else if (guessDay > 7 && guessDay <= 14) {
                        result.note = (othernote + "今天可能是月后经第" + guessDay + "天,好好休养一下吧");
                    } else if (guessDay > 14 && guessDay <= 16) {
                        result.note = (othernote + "排卵期临近，可以适当安排同房哦~~~");
                    } else if (guessDay > 16) {
                        result.note = (othernote + "持续16天以上无高温，可能无排卵额，去医院检查一下吧");
                    }
                } else {
                    result.note = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }


            }
        }
        // As in the high-phase case, this description can be appended to or replaced by analyze
        // after this method returns.
        if (betweenCount >= 3) {
            result.description = ("体温下降缓慢，可能存在黄体功能不良！");
        }

    }

    /**
     * Used when today falls in the gap between bands. With a marked record, or with only one
     * record, a fixed note is used. Otherwise today's value is compared with the average of the
     * preceding readings, or, if too few readings qualify, the direction is predicted from the
     * latest transition.
     */
    private void fillBetweenPhaseAdvice(CycleDay result) {
        if (hasMarkedRecord()) {
            result.note = ("怀孕状态体温出现下降，有流产的症状赶快检查一下~~~");
        } else {
            if (records.size() == 1) {
                //第一次
                result.note = ("第一天使用，今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~");
            } else if (records.size() > 1) {
                float avgValue = 0;
                int pos = records.size() - 2;
                int count = 0;
                int exp = 0;
                // 最多取最近8条记录，忽略异常体温
                for (; pos >= 0; pos--) {
                    exp++;
                    NamedValue record = records.get(pos);
                    int phase = phaseOf(record);
                    if (phase != PHASE_ABOVE_MAX && phase != PHASE_BELOW_MIN) {
                        avgValue += record.value;
                        count++;
                    }
                    if (exp == 8) {
                        break;
                    }
                }
                if (count > 1) {
                    //判断平均值是否下降
                    if ((avgValue / count) > records.get(records.size() - 1).value) {
                        result.note = ("体温下降，可能要来月经了");
                    } else {
                        result.note = ("体温上升，可能要排卵了");
                    }
                } else if (count == 1 || count == 0) {
                    //判断过去的记录
                    List<NamedValue> transRecords = getLowToHighTransitions();
                    if (transRecords.size() > 0) {
                        //根据上次排卵期推测
                        NamedValue nv = transRecords.get(0);
                        String lastCycleMenseDate = nv.name;
                        int cycleCount = (int) daysBetween(parseDate(lastCycleMenseDate), parseDate(records.get(records.size() - 1).name)) / cycleLength;
                        Date ovulationDate = parseAndAddDays(lastCycleMenseDate, cycleLength * cycleCount + cycleCount);//预测排卵日
                        NamedValue lastRecord = records.get(records.size() - 1);
                        int guessDay = (int) daysBetween(ovulationDate, parseDate(lastRecord.name)) + cycleCount;//加上之前的

                        // guessDay beyond 21 days after the projected rise is read as rising,
                        // anything else as falling; the fallback on the high-to-low history below
                        // uses the opposite reading.
                        if (guessDay > 21) {
                            result.note = ("根据历史排卵期预测，今日体温上升，可能要排卵了");
                        } else {
                            result.note = ("根据历史排卵期预测，今日体温下降，可能要来月经了");
                        }
                    } else {
                        transRecords = getHighToLowTransitions();
                        if (transRecords.size() > 0) {
                            NamedValue nv = transRecords.get(0);
                            String lastCycleMenseDate = nv.name;
                            int cycleCount = (int) daysBetween(parseDate(lastCycleMenseDate), parseDate(records.get(records.size() - 1).name)) / cycleLength;
                            Date monthlyDate = parseAndAddDays(lastCycleMenseDate, cycleLength * cycleCount + cycleCount);//预测月经开始日
                            NamedValue lastRecord = records.get(records.size() - 1);
                            int guessDay = (int) daysBetween(monthlyDate, parseDate(lastRecord.name)) + cycleCount;//加上之前的

                            if (guessDay > 21) {
                                result.note = ("根据历史经期预测，今日体温下降，可能要来月经了");
                            } else {
                                result.note = ("根据历史经期预测，今日体温上升，可能要排卵了");
                            }

                        } else {
                            result.note = ("今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~");
                        }
                    }
                }
                getHighPhaseAverage();
                getLowPhaseAverage();
            }
        }
    }

    /**
     * Collects the first low day after each high day, newest first, so element 0 is the most
     * recent fall; records with out-of-range or between readings at the boundary break a
     * transition.
     */
    public List<NamedValue> getHighToLowTransitions() {
        int curPhase = -1;
        int nextPhase = -1;
        List<NamedValue> high2lowRecords = new ArrayList<NamedValue>();
        for (int i = records.size() - 1; i >= 0; i--) {
            NamedValue record = records.get(i);
            curPhase = phaseOf(record);
            if (i - 1 >= 0) {
                nextPhase = phaseOf(records.get(i - 1));
                if (nextPhase == PHASE_HIGH && curPhase == PHASE_LOW) {
                    high2lowRecords.add(records.get(i));
                }
            }
        }
        return high2lowRecords;
    }

    /**
     * Collects the first high day after each low day, newest first; element 0 is the most recent
     * rise and anchors every ovulation projection.
     */
    public List<NamedValue> getLowToHighTransitions() {
        int curPhase = -1;
        int nextPhase = -1;
        List<NamedValue> low2HighRecords = new ArrayList<NamedValue>();
        for (int i = records.size() - 1; i >= 0; i--) {
            NamedValue record = records.get(i);
            curPhase = phaseOf(record);
            if (i - 1 >= 0) {
                nextPhase = phaseOf(records.get(i - 1));
                if (nextPhase == PHASE_LOW && curPhase == PHASE_HIGH) {
                    low2HighRecords.add(records.get(i));
                }
            }
        }
        return low2HighRecords;
    }

    /**
     * Walks consecutive pairs of rises, newest pair first, and keeps the first interval from 25 to
     * 35 days; with fewer than two rises, or no interval in range, the static cycleLength stays at
     * its previous value, which may come from another analyzer.
     */
    public void estimateCycleLength() {
        List<NamedValue> transRecords = getLowToHighTransitions();
        for (int index = 0; index < transRecords.size(); ) {
            String iDate1 = transRecords.get(index).name;//排卵期开始日
            Date firstDate = parseDate(iDate1);
            index++;
            if (index >= transRecords.size()) {
                continue;
            }
            String iDate2 = transRecords.get(index).name;
            Date secondDate = parseDate(iDate2);
            // Rises 29 days apart give |29 - 1| = 28, which is within range and becomes the cycle
            // length.
            int diff = (int) daysBetween(secondDate, firstDate) - 1;
            diff = Math.abs(diff);
            if (diff >= 25 && diff <= 35) {
                cycleLength = diff;
                break;
            }
        }
    }

    public void reset() {
    }

    /**
     * Integer division truncates, so a span short of 24 whole hours of local time counts one day
     * less. The default time zone's offsets are applied first, so a daylight-saving change between
     * local midnights does not shorten the count. The result is negative when date2 precedes date1.
     */
    public long daysBetween(Date date1, Date date2) {
        TimeZone tz = TimeZone.getDefault();
        long startTime = date1.getTime() + tz.getOffset(date1.getTime());
        long endTime = date2.getTime() + tz.getOffset(date2.getTime());
        // Divides by 86,400,000 ms per day, so a 36-hour span counts as 1 day.
        long result = (endTime - startTime) / (1000 * 60 * 60 * 24);
        return result;
    }

    /**
     * Returns 0 when no average can be formed: fewer than 7 records, fewer than 10 high readings
     * overall, no rise or fall, or no high stretch of at least 12 indices.
     */
    public float getHighPhaseAverage() {
        if (records == null || records.size() < 7) {
            return 0;
        }
        //判断高温阶段的数据数量
        if (countHighPhase() < 10) {
            return 0;
        }
        // hStartPos is the first high day of the latest rise and endPos the last high day before
        // the latest fall; when the latest rise comes after the latest fall, the current high
        // phase is still open, so the earlier rise is tried next.
        int hStartPos = findHighStartIndex(1, 1);
        int endPos = findLowStartIndex(1, 1);
        if (hStartPos == -1 || endPos == -1) {
            return 0;
        }
        // Example: a rise at index 5 and a last high day at index 18 span 13 indices, so indices 5
        // to 18 are averaged, minus fever and low-threshold readings.
        if (endPos > hStartPos && endPos - hStartPos >= 12) {
            return averageTemperature(recordsInRange(endPos, hStartPos));
        } else {
            //重复
            hStartPos = findHighStartIndex(1, 2);
            if (hStartPos == -1) {
                return 0;
            }
            if (endPos > hStartPos && endPos - hStartPos >= 12) {
                return averageTemperature(recordsInRange(endPos, hStartPos));
            } else {
                return 0;
            }
        }
    }

    /**
     * Same guards as getHighPhaseAverage, applied to low readings; the stretch runs from the first
     * low day after the latest fall to the last low day before the latest rise.
     */
    public float getLowPhaseAverage() {
        if (records == null || records.size() < 7) {
            return 0;
        }
        //判断低温阶段的数据数量
        if (countLowPhase() < 10) {
            return 0;
        }
        int hStartPos = findHighStartIndex(0, 1);
        int endPos = findLowStartIndex(0, 1);
        if (hStartPos == -1 || endPos == -1) {
            return 0;
        }
        // A fall whose first low day comes after the last low day before the rise means the
        // current low phase is still open, so the second-latest fall is tried instead.
        if (hStartPos > endPos && hStartPos - endPos >= 12) {
            return averageTemperature(recordsInRange(hStartPos, endPos));
        } else {
            //hStartPos<endPos 重复
            endPos = findLowStartIndex(0, 2);
            if (endPos == -1) {
                return 0;
            }
            if (hStartPos > endPos && hStartPos - endPos >= 12) {
                return averageTemperature(recordsInRange(hStartPos, endPos));
            } else {
                return 0;
            }
        }
    }

    /**
     * records must not be empty, since today is read from the last element.
     */
    public CycleDay analyze() {
        NamedValue last = records.get(records.size() - 1);
        CycleDay result = createResult();
        result.date = last.name;
        result.bbt = last.value;

        int curPhase = phaseOf(last);
        switch (curPhase) {
            case PHASE_LOW: {
                // in low temperature.
                if (hasMarkedRecord()) {
                    result.note = ("孕期体温肿么处于低温区范围~~比较危险哦");
                    // This break leaves the outer switch, so a marked record suppresses all the
                    // low-phase analysis below.
                    break;
                }
                if (records.size() - 2 >= 0) {
                    NamedValue previous = records.get(records.size() - 2);
                    int previousPhase = phaseOf(previous);
                    switch (previousPhase) {
                        case PHASE_BETWEEN: {
                            result.note = ("体温出现下降趋势，今日可能来大姨妈哦！！！");
                            break;
                        }
                        case PHASE_LOW: {
                            fillLowPhaseAdvice(result);
                            break;
                        }
                        case PHASE_ABOVE_MAX: {
                            fillLowPhaseAdvice(result);
                            // Appends to whatever description fillLowPhaseAdvice left, keeping its
                            // slow-fall remark ahead of this one.
                            result.description = (result.description + ("昨天好像发烧啦，好好休息！"));
                            break;
                        }
                        case PHASE_BELOW_MIN: {
                            fillLowPhaseAdvice(result);
                            result.description = (result.description + ("昨天好像没有佩戴，坚持使用哦！"));
                            break;
                        }
                        case PHASE_HIGH: {
                            // Only the description is set for a high-to-low change, so note keeps
                            // the value that CycleDay starts with.
                            result.description = ("今天可能处于月经的第一天哦，好好休息！");
                            break;
                        }
                    }
                } else {
                    result.note = ("第一天使用，数据太少啦，坚持使用哦~~~");
                }
            }
            break;
            case PHASE_HIGH:
                if (hasMarkedRecord()) {
                    result.note = ("孕期体温处于正常的高温范围~~持续关注哦");
                    break;
                }
                if (records.size() - 2 >= 0) {
                    NamedValue previous = records.get(records.size() - 2);
                    int previousPhase = phaseOf(previous);
                    switch (previousPhase) {
                        case PHASE_BETWEEN: {
                            result.note = ("体温出现上升趋势，今日可能排卵，赶紧同房！！！");
                            break;
                        }
                        case PHASE_LOW: {
                            result.note = ("今日排卵，赶紧同房！！！");
                            break;
                        }
                        case PHASE_ABOVE_MAX: {
                            fillHighPhaseAdvice(result);
                            // Assigning here replaces any slow-rise description that
                            // fillHighPhaseAdvice set.
                            result.description = ("亲，最近是不是感冒了，有点发骚哦！");
                            break;
                        }
                        case PHASE_BELOW_MIN: {
                            fillHighPhaseAdvice(result);
                            result.description = ("亲，昨天是不是忘了佩戴啦，要坚持使用哦！");
                            break;
                        }
                        case PHASE_HIGH: {
                            fillHighPhaseAdvice(result);
                            break;
                        }
                    }
                } else {
                    result.note = ("第一天使用，数据太少啦，坚持使用哦~~~");
                }
                break;

            case PHASE_ABOVE_MAX: {
                // in above max.
                if (hasMarkedRecord()) {
                    result.note = ("孕期肿么发烧了~~注意身体哦");
                    break;
                }
                result.note = ("今天可能发烧了哦，肿么回事~~~吃点感冒药吧");
            }
            break;
            case PHASE_BELOW_MIN:
                // below min
                if (hasMarkedRecord()) {
                    result.note = ("昨晚忘了佩戴吧~~~孕期注意观察基础体温哦~~");
                    break;
                }
                result.note = ("昨晚忘了佩戴吧~~~");
                break;
            case PHASE_BETWEEN:
                // between phases
                fillBetweenPhaseAdvice(result);
                break;
            // phaseOf always returns one of the five codes, so this branch is not reached.
            default:
                break;

        }

        return result;
    }


}
