/*
 * Turns per-day temperature results and sleep records into chart entries. buildBbtData clamps each
 * reading to 35–39. It looks up the day's cached calendar record and that record's body-state tag
 * to pick a label and colour, then hands the list to fillMissingBbt, which replaces zero readings
 * with neighbouring or interpolated values. buildSleepInfo converts per-day minute counts into
 * fractional hours. The class keeps no state besides the lazily created shared instance, so each
 * call works only on its arguments and on the cache and preferences it reads.
 */
package com.wellarix.smartpregnancy.cycle;

import android.graphics.Color;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.entity.BBTData;
import com.wellarix.smartpregnancy.entity.SeelpInfo;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthy;
import com.wellarix.smartpregnancy.entity.net.CalendarTagItem;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.CalendarInfoPrefs;

import java.util.ArrayList;
import java.util.List;

public class ChartDataProcessor {
    private ChartDataProcessor() {

    }

    /**
     * Returns the shared instance and creates it on first use; the second null check inside the
     * lock stops two threads that both passed the first check from each creating one.
     */
    public static ChartDataProcessor getInstance() {
        if (instance == null) {
            synchronized (ChartDataProcessor.class) {
                if (instance == null) {
                    instance = new ChartDataProcessor();
                }
            }
        }
        return instance;
    }


    /**
     * 把date中的体温转化为BBT形式返回
     */
    public List<BBTData> buildBbtData(List<BbtResult> date) {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (date != null && date.size() > 0) {
            List<BBTData> list = new ArrayList<>();
            // The calendar records cached under this key and the tag list are read once per call
            // and then searched for every day.
            List<CalendarHealthy.IndexCalendarHealthyBean> list1 = CacheManager.getInstance().getList(SmartPregnancyApplication.appContext, "HomeCalculateDataKey", CalendarHealthy.IndexCalendarHealthyBean.class);
            //身体状态tag
            List<CalendarTagItem> tags = CalendarInfoPrefs.getCalendarTags(SmartPregnancyApplication.appContext);
            for (int i = 0; i < date.size(); i++) {
                BbtResult item = date.get(i);
                String d = item.date;
                // Days with an empty date string are skipped and produce no entry.
                if (TextUtils.isEmpty(d)) {
                    continue;
                }
                float bbt = item.bbt;
                boolean isExists = false;//是否有体温数据
                int color = Color.WHITE;
                String tagName = "--";

                // The lookup uses the full date string, so it must happen before d is cut down to
                // the day digits below.
                CalendarHealthy.IndexCalendarHealthyBean bean = findBeanByDate(d, list1);
                // Only positive readings count as recorded. They are clamped to 35–39, so 39.4
                // becomes 39.0 and 34.8 becomes 35.0, while a zero reading stays zero so
                // fillMissingBbt can find it.
                if (bbt > 0.0f) {
                    if (bbt > 39f) {
                        bbt = 39.0f;
                    } else if (bbt < 35f) {
                        bbt = 35.0f;
                    }
                    isExists = true;
                }

                // Keeps characters 6 and 7, which are the day of month in an eight-digit yyyyMMdd
                // string; shorter strings are kept whole.
                if (d.length() >= 8) {
                    d = d.substring(6, 8);
                }

                // The tag name is shown whenever the day has a matching tag, but the tag's colour
                // is used only for days with a real reading, and other days stay white.
                // Color.parseColor throws IllegalArgumentException if tag_color cannot be parsed.
                if (bean != null) {
                    CalendarTagItem item1 = findTag(bean, tags);
                    if (item1 != null) {
                        tagName = item1.tag_name;
                        if (isExists) {
                            color = Color.parseColor(item1.tag_color);
                        }
                    }
                }
                BBTData bbtData = new BBTData();
                // The unclamped reading goes to formerBBT and the clamped one to bbt; day keeps
                // the full date, while date holds only the day digits.
                bbtData.setFormerBBT(item.bbt);
                bbtData.setDate(d);
                bbtData.setBbt(bbt);
                bbtData.setStateDay(tagName);
                bbtData.setColor(color);
                bbtData.day = item.date;
                bbtData.setExist(isExists);
                list.add(bbtData);
            }
            // Zero readings are filled in place before the list is returned, and isExists stays
            // false for them, so filled days can still be told apart from recorded ones.
            return fillMissingBbt(list);
        }
        return null;
    }

    /**
     * 体温值为0的天，用前后有效体温线性插值填补
     */
    public List<BBTData> fillMissingBbt(List<BBTData> dateList) {
        //先找到缺失温度数据的范围

        if (dateList != null && dateList.size() > 0) {
            // The first pass collects each run of consecutive zero readings as a GapRange of start
            // index and length; readings 36.2, 0, 0, 36.8 give one range starting at 1 with length
            // 2. A run that reaches the last element is closed by the i == size - 1 check, because
            // no later non-zero reading would close it.
            List<GapRange> ranges = new ArrayList<>();
            int length = 0;
            int start = 0;
            for (int i = 0; i < dateList.size(); i++) {
                if (dateList.get(i).getBbt() == 0.0f) {
                    if (length == 0) {
                        start = i;
                    }
                    length++;
                    if (i == dateList.size() - 1) {
                        GapRange range = new GapRange(start, length);
                        ranges.add(range);
                    }
                } else {
                    if (length == 0) {
                        continue;
                    }
                    GapRange range = new GapRange(start, length);
                    ranges.add(range);
                    length = 0;
                    start = 0;
                }
            }
            // count numbers the position inside the current interior gap (1, 2, ...) and is reset
            // when that gap is finished.
            int count = 0;
            if (ranges.size() > 0) {
                // In the second pass the zero entries are met in the same order as the ranges, so
                // the head of ranges is always the gap that contains j.
                for (int j = 0; j < dateList.size(); j++) {
                    if (dateList.get(j).getBbt() == 0.0f) {
                        if (ranges.size() > 0) {
                            GapRange range = ranges.get(0);
                            // 36.0 is used only when every reading in the list is zero.
                            float bbt = 36.0f;
                            if (!(range.getStart() == 0 && range.getLength() == dateList.size())) {
                                // A gap at the start copies the first reading after it, and a gap
                                // at the end copies the last reading before it.
                                if (range.getStart() == 0) {
                                    bbt = dateList.get(range.getStart() + range.getLength()).getBbt();
                                } else if (range.getStart() + range.getLength() == dateList.size()) {
                                    bbt = dateList.get(range.getStart() - 1).getBbt();
                                } else {
                                    // An interior gap is filled along a straight line between its
                                    // two neighbours. For 36.2, 0, 0, 36.8 the diff is 0.6 and the
                                    // length is 2, so the zeros become 36.2 + 0.6·1/3 = 36.4 and
                                    // 36.2 + 0.6·2/3 = 36.6, each rounded to two decimals.
                                    count++;
                                    float diff = dateList.get(range.getStart() + range.getLength()).getBbt() -
                                            dateList.get(range.getStart() - 1).getBbt();
                                    bbt = dateList.get(range.getStart() - 1).getBbt()
                                            + (diff * count) / (range.getLength() + 1);
                                    bbt = Math.round(bbt * 100) / 100.0f;
                                }
                            }
                            // At the gap's last index the range is dropped and count is reset, so
                            // the next zero entry uses the following gap.
                            if (j >= range.getLength() + range.getStart() - 1) {
                                if (ranges.size() > 0) {
                                    ranges.remove(0);
                                    count = 0;
                                }
                            }
                            // Values are written into the list itself; the formulas read only the
                            // non-zero entries just outside a gap, so earlier writes do not change
                            // them.
                            dateList.get(j).setBbt(bbt);
                        }
                    }
                }
            }
        }
        return dateList;
    }

    /**
     * Converts a minute count to hours as whole hours by integer division plus the leftover
     * minutes as a fraction; 135 minutes gives 2 + 15/60 = 2.25, and 45 gives 0.75.
     */
    private float toHourFloat(int time) {
        float result = 0f;
        if (time < 60) {
            return fractionOfHour(time);
        } else {
            result = time / 60;
            result += fractionOfHour(time);
        }
        return result;
    }

    // 不足一小时的分钟数换算成小时
    private float fractionOfHour(int time) {
        float minutes = 0;
        minutes += time;
        if (time < 60) {
            return minutes / 60;
        } else {
            // Only the part below one hour is returned: for 135, temp is the integer 2 and (135 -
            // 120) / 60 = 0.25.
            float temp = time / 60;
            float minute = ((minutes - temp * 60) / 60f);
            return minute;
        }

    }

    /**
     * Builds one chart entry per sleep record, holding both the hour values and the raw minute
     * counts and times; null or empty input returns null. Each record's date needs at least eight
     * characters, because characters 6 and 7 are taken as the day.
     */
    public List<SeelpInfo> buildSleepInfo(List<SleepStateInfo> sleepInfoList) {
        if (sleepInfoList != null && sleepInfoList.size() > 0) {
            List<SeelpInfo> list = new ArrayList<>();
            for (int i = 0; i < sleepInfoList.size(); i++) {
                SleepStateInfo item = sleepInfoList.get(i);
                String day = item.date.substring(6, 8);
                float deepTime = 0;
                // A zero minute count stays at 0 hours without calling toHourFloat.
                if (item.deepTime != 0) {
                    deepTime = toHourFloat(item.deepTime);
                }
                float shallowTime = 0;
                if (item.shallowTime != 0) {
                    shallowTime = toHourFloat(item.shallowTime);
                }
                float awakeTime = 0;
                if (item.wakeTime != 0) {
                    awakeTime = toHourFloat(item.wakeTime);
                }
                float nullTime = 0;
                // A day with no deep, shallow or wake time gets nullTime 0.5 and every other day
                // gets 0, so such a day still carries a non-zero value in its entry.
                if (deepTime == 0 && shallowTime == 0 && awakeTime == 0) {
                    nullTime = 0.5f;
                }
                list.add(new SeelpInfo(day, deepTime, shallowTime, awakeTime, nullTime,
                        item.date, item.startSleepTime, item.stopSleepTime, item.sleepStatus, item.totalTime,
                        item.deepTime, item.shallowTime, item.wakeTime));

            }
            return list;
        }
        return null;
    }

    /**
     * Linear search for the record whose today_date equals the full date string; returns null for
     * a null or empty list or when nothing matches.
     */
    private CalendarHealthy.IndexCalendarHealthyBean findBeanByDate(String date, List<CalendarHealthy.IndexCalendarHealthyBean> list) {
        if (list != null && list.size() > 0) {
            for (CalendarHealthy.IndexCalendarHealthyBean bean : list) {
                if (date.equals(bean.getToday_date())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Matches the record's calendar_tag_id against the tag ids. The loop does not stop at a match,
     * so when ids repeat the last matching tag is returned.
     */
    private CalendarTagItem findTag(CalendarHealthy.IndexCalendarHealthyBean bean, List<CalendarTagItem> items) {
        CalendarTagItem item = null;
        if (items != null && items.size() > 0) {
            for (CalendarTagItem tag : items) {
                if (bean.getCalendar_tag_id() == tag.id) {
                    item = tag;
                }
            }
        }
        return item;
    }

    /**
     * Set lazily by getInstance and never cleared.
     */
    private static ChartDataProcessor instance = null;
}
