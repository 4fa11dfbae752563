/*
 * Turns a list of daily basal body temperature readings into a one-day fertility prediction for
 * the newest reading, returned as a CycleDay with a note and sometimes a description. The last
 * record is treated as today, and earlier indices are treated as earlier days. Each reading is
 * sorted into one of five temperature states by classifyTemp. A low-to-high pair of readings marks
 * a rise (ovulation), and a high-to-low pair marks a fall (period start). predict chooses an
 * advice routine from today's and yesterday's states. Those routines walk back through the
 * records, count days since the last state change, or project past rises and falls forward by the
 * shared static cycleLength, which the constructor estimates from this list first.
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

public class TemperaturePredictor {
    public static final String ovulationDayLabel = "今日为排卵日";
    public static final String periodStartLabel = "月经开始日";
    /**
     * The range bounds are public, static and mutable, so every instance shares them and a change
     * affects all later classifications. classifyTemp reads only the highRange and lowRange pairs.
     */
    public static float highRangeUpper = 37f;
    public static float highRangeLower = 36.6f;
    public static float lowRangeUpper = 36.55f;
    public static float lowRangeLower = 36.0f;
    public static float periodHighRangeUpper = 37f;
    public static float periodHighRangeLower = 36.6f;
    public static float periodLowRangeUpper = 36.55f;
    public static float periodLowRangeLower = 36.0f;
    /**
     * Static, so the most recent estimateCycleLength run by any instance sets the cycle length
     * used by every instance's projections. It keeps 28, or its previous value, when no rise
     * spacing qualifies.
     */
    private static int cycleLength = 28;
    public static final int STATE_HIGH_RANGE = 1;
    public static final int STATE_LOW_RANGE = 0;
    public static final int STATE_ABOVE = 2;
    public static final int STATE_BELOW = 3;
    public static final int STATE_OTHER = 4;
    /**
     * Read only by collectNormalRecords. The bounds themselves are excluded, so a 36.0 reading
     * counts as low range in classifyTemp but is still left out of the phase averages.
     */
    public static float outlierHighTemp = 37.5f;
    public static float outlierLowTemp = 36.0f;
    /**
     * Holds the caller's list by reference. fillRiseAdvice sets selected on its last element, so
     * the caller sees that flag on later calls.
     */
    private List<NamedValue> records;

    /**
     * estimateCycleLength runs here so that cycleLength reflects these records before predict
     * projects anything.
     */
    public TemperaturePredictor(List<NamedValue> records) {
        this.records = records;
       this.estimateCycleLength();
    }

    /**
     * Takes the mean and rounds it to two decimals by formatting it and parsing the string back.
     * US symbols keep '.' as the separator so that parseFloat accepts it. Example: 36.6, 36.7 and
     * 36.7 average to 36.666…, which becomes 36.67.
     */
    private float averageTemp(List<NamedValue> list) {
        float total = 0.0f;
        for(NamedValue dv: list) {
            total += dv.value;
        }
        float temp = total / (float)list.size();
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

// format的结果是一个string字符串
        String str = df.format(temp);
        return Float.parseFloat(str);
    }
    private CycleDay newResult(){
        return new CycleDay();
    }
    /**
     * Checks run in order with inclusive bounds. With the defaults, 36.8 gives HIGH, 36.3 gives
     * LOW, 37.2 gives ABOVE, and 35.9 gives BELOW. Only the gap strictly between 36.55 and 36.6,
     * for example 36.58, falls through to OTHER.
     */
    private int classifyTemp(NamedValue dv) {
        float temp = dv.value;
        if (temp <= TemperaturePredictor.highRangeUpper && temp >= TemperaturePredictor.highRangeLower) {
            return STATE_HIGH_RANGE;
        } else if (temp <= TemperaturePredictor.lowRangeUpper && temp >= TemperaturePredictor.lowRangeLower) {
            return STATE_LOW_RANGE;
        } else if (temp > TemperaturePredictor.highRangeUpper) {
            return STATE_ABOVE;
        } else if (temp < TemperaturePredictor.lowRangeLower) {
            return STATE_BELOW;
        }
        return STATE_OTHER;
    }
    private String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }
    /**
     * On a parse failure the stack trace is printed and null is passed on to addDays.
     */
    private Date parseAndAddDays(String date,int days){
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return addDays(d,days);
    }
    /**
     * Calendar arithmetic carries across month and year ends, and a negative count moves
     * backwards.
     */
    private Date addDays(Date d,int days) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        c.add(Calendar.DATE,days);
        return c.getTime();
    }
    /**
     * True as soon as any record is flagged. The flag is set by fillRiseAdvice on days 15 to 16
     * after a rise, and cleared by clearPregnancyFlags.
     */
    private boolean hasPregnancyFlag(){
        int rows= records.size();
        for(int i=rows-1;i>=0;i--){
            if(records.get(i).selected)
                return true;
        }
        return false;
    }
    /**
     * Collects indices j through i inclusive, so the later index comes first. Readings at or
     * beyond the outlier bounds are skipped. If j is greater than i, the result is empty.
     */
    private ArrayList<NamedValue> collectNormalRecords(int i, int j) {
        ArrayList<NamedValue> rs = new ArrayList<NamedValue>();
        for (int k = j; k <= i; k++) {
            NamedValue dv = records.get(k);
            if (dv.value >= outlierHighTemp || dv.value <= outlierLowTemp) {
                continue;
            }
            rs.add(dv);
        }
        return rs;
    }

    /**
     * Returns null after printing the trace when the name is not yyyyMMdd. Callers pass the result
     * straight into daysBetween.
     */
    private Date parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
    /**
     * Walks from newest to oldest, and each LOW-then-HIGH adjacent pair counts as one rise. state
     * picks the first high day (k) or the last low day (k-1). It stops at the nth rise. If fewer
     * rises exist, index keeps the oldest one found, and the result is -1 only when there is none.
     * Example: with rises at indices 30 and 10, nth=2 gives 10, and nth=3 also gives 10.
     */
    private int findNthRiseIndex(int state, int nth){
        int len = records.size();
        int index = -1;
        int j=0;
        for (int k = len - 1; k >= 0; k--) {
            NamedValue dv = records.get(k);
            int ik1 = classifyTemp(dv);
            // k-1>=0 includes the pair of records 0 and 1, as findRiseRecords does.
            if(k-1>=0){
                NamedValue dvi = records.get(k-1);
                int ik2 = classifyTemp(dvi);
                if (ik1 == STATE_HIGH_RANGE && ik2 == STATE_LOW_RANGE) {  //升温日
                    if(state==STATE_HIGH_RANGE)
                        index = k;
                    else
                        index = k-1;
                    if(nth==++j)
                        break;
                }
            }
        }
        return index;
    }
    /**
     * Mirrors findNthRiseIndex for HIGH-then-LOW pairs. STATE_HIGH_RANGE returns the last high day
     * (k-1), and any other state returns the first low day (k).
     */
    private int findNthFallIndex(int state, int nth){
        int len = records.size();
        int index = -1;
        int j=0;
        for (int k = len - 1; k >= 0; k--) {
            NamedValue dv = records.get(k);
            int ik1 = classifyTemp(dv);
            if(k-1>=0){
                NamedValue dvi = records.get(k-1);
                int ik2 = classifyTemp(dvi);
                if (ik1 == STATE_LOW_RANGE && ik2 == STATE_HIGH_RANGE) {  //降温日
                    if(state==STATE_HIGH_RANGE)
                        index = k-1;
                    else
                        index = k;
                    if(nth==++j)
                        break;
                }
            }
        }
        return index;
    }
    /**
     * Counts HIGH readings only. OTHER and ABOVE readings are not counted.
     */
    private int countHighRange(){
        int count=0;
           for(NamedValue v:records) {
               int state = classifyTemp(v);
               if (STATE_HIGH_RANGE == state)
                   count +=1;
           }
          return count;
    }
    private int countLowRange(){
        int count=0;
        for(NamedValue v:records) {
            int state = classifyTemp(v);
            if (STATE_LOW_RANGE == state)
                count +=1;
        }
        return count;
    }
    /**
     * Handles a high reading today by finding the most recent low reading before yesterday and
     * counting the days since it. Ovulation is confirmed by the reading right after that low day.
     * Otherwise the advice is projected from the latest recorded rise and cycleLength.
     */
    private void fillRiseAdvice(CycleDay rs) {
        //确认从上次低温到现在的之间的天数
        int indexRise=-1;
        boolean isOvulated=false;  //定义判断是否已排卵
        // Starts at yesterday (size-2) so that today is not inspected. k > 0 means record 0 is
        // never inspected.
        int lastRiseRecIndex = records.size()-2,daysAfterRise=0;
        int highRangeDays=0;
        for (int k = lastRiseRecIndex; k > 0; k--) {
            NamedValue dv21 = records.get(k);
            int ik21 = classifyTemp(dv21);
            // Counts between-range (OTHER) readings passed while walking back to the last low day.
            // Three or more trigger the slow-rise description.
            if(ik21 ==  TemperaturePredictor.STATE_OTHER) {
                highRangeDays+=1;
            }
            if (ik21 ==  TemperaturePredictor.STATE_LOW_RANGE  ) {
                indexRise=k;
                if(indexRise+1<records.size()){
                    int nextIndex = indexRise+1;
                    int ik22 = classifyTemp(records.get(nextIndex));
                    // From predict, today is HIGH, so the day after the newest low reading is
                    // never LOW. isOvulated is therefore false only when that day is ABOVE or
                    // BELOW.
                    isOvulated = (ik22 == TemperaturePredictor.STATE_HIGH_RANGE || ik22 ==  TemperaturePredictor.STATE_OTHER);
                }
                // Example: with 20 records and the last low day at index 15, the result is 20-1-15
                // = 4 days since the rise.
                daysAfterRise = records.size() - 1 - indexRise;
                break;
            }
        }
        // Any low day found gives at least 1, since k ≤ size-2. Zero therefore means no low
        // reading exists among records 1 through size-2.
        if(daysAfterRise==0){
            rs.note="数据太少啦，还推测不出排卵期，持续使用哦~~~";
        }else {
            if (!isOvulated) {
                List<NamedValue> riseDays = findRiseRecords();
                if (riseDays.size() > 0) {
                    NamedValue floatingLower = riseDays.get(0);
                    Date risedate = parseDate(floatingLower.name);
                    // daysBetween(a, b) returns b minus a, so this is the day count from the
                    // latest rise to today.
                    int dayGap =(int) daysBetween(risedate, parseDate(records.get(records.size() - 1).name));
                    // Projects the latest rise forward by whole cycles, plus one extra day per
                    // cycle. Example: with a 60-day gap and cycleLength 28, nTimes is 2 and the
                    // projected day is the rise plus 58. The new gap is 60-58+2 = 4, which selects
                    // the ≤7 wording.
                    int nTimes = dayGap/cycleLength;
                     Date nReputeDay =parseAndAddDays(floatingLower.name,cycleLength*nTimes+nTimes);
                    dayGap = (int) daysBetween(nReputeDay, parseDate(records.get(records.size() - 1).name))+nTimes;
                    String tips = "嗯...中间可能忘了佩戴错过了排卵期哦根据上"+nTimes+"次的排卵日推测,";
                    if (dayGap <= 7)
                        tips += "今天可能是排卵第" + dayGap+"天,还有怀孕的可能哦";
                    else if (dayGap > 7 && dayGap <= 14)
                        tips += "今天可能是排卵第" + dayGap+"天,好好休养一下吧";
                    else if (dayGap > 14 && dayGap <= 16)
                        tips += "今天可能是排卵第" + dayGap+"天,仍处于高温，可能怀孕了~~";
                    else if (dayGap > 16) {
                        tips += "今天可能是排卵第" + dayGap+"天,仍处于高温，怀孕几率比较大，快去医院检查一下吧~~";
                    }
                    rs.note = tips;
                }else{
                    rs.note  = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }
            } else {
                //排卵期后天数
                if (daysAfterRise > 0 && daysAfterRise <= 7) {
                    rs.note = "今日是排卵后第:" + daysAfterRise + "天,赶紧努力还有机会哦~~";
                } else if (daysAfterRise > 7 && daysAfterRise <= 14) {
                    rs.note = "今日是排卵后第:" + daysAfterRise + "天,歇歇养好身体~~";
                } else if (daysAfterRise > 14 && daysAfterRise <= 16) {
                    rs.note = "排卵后第" + daysAfterRise + "天拉！仍然持续高温，怀孕的几率很大啊，持续关注哦!!!";
                    // Flags today's record in the caller's list, so hasPregnancyFlag is true on
                    // every later call until clearPregnancyFlags runs.
                    records.get(records.size() - 1).selected = true;
                } else if (daysAfterRise > 16) {
                    if (hasPregnancyFlag())
                        rs.note = "孕期多注意休息哦~~~";
                    else
                        rs.note = "排卵后第" + daysAfterRise + "天拉！怀孕啦，赶快去医院检查一下!!!";

                }
            }
        }
        if(highRangeDays>=3){
            rs.description = "体温上升缓慢，可能存在黄体浓度不够！";
        }
    }
    /**
     * Mirror of fillRiseAdvice for a low reading today. It finds the most recent high reading
     * before yesterday and counts the days since it. It treats the next day being LOW or OTHER as
     * confirmation of a period start, and otherwise projects from the latest recorded fall.
     */
    private void fillFallAdvice(CycleDay rs){
        //确认从上次高温到现在的之间的天数
        int indexFall=-1;
        boolean isFirstDayPeriod=false;  //定义判断是第一天
        int lastFallRecIndex = records.size()-2,daysAfterFall=0;
        int highRangeDays=0;
        for (int k = lastFallRecIndex; k > 0; k--) {
            NamedValue dv21 = records.get(k);
            int ik21 = classifyTemp(dv21);
            if(ik21 ==  TemperaturePredictor.STATE_OTHER) {
                highRangeDays+=1;
            }
            if (ik21 ==  TemperaturePredictor.STATE_HIGH_RANGE   ) {
                indexFall=k;
                if(indexFall+1<records.size()){
                    int nextIndex = indexFall+1;
                    int ik22 = classifyTemp(records.get(nextIndex));
                    // When called from predict, today is LOW, so this is false only when the day
                    // after the newest high reading is ABOVE or BELOW.
                    isFirstDayPeriod = (ik22 == TemperaturePredictor.STATE_LOW_RANGE || ik22 ==  TemperaturePredictor.STATE_OTHER);
                }
                daysAfterFall = records.size() - 1 - indexFall;
                break;
            }
        }
        // Zero means no HIGH reading exists among records 1 through size-2. With 16 or more
        // records this is read as a long run without a high phase.
        if(daysAfterFall==0){
            if(records.size()<16)
                rs.note= "数据太少啦，还推测不出月经期，持续使用哦~~~";
            else
                rs.note = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
        }else {
            if (!isFirstDayPeriod) {
                List <NamedValue> reputeDays = findFallRecords();
                if (reputeDays.size() > 0) {
                    NamedValue floatingLower = reputeDays.get(0);
                    Date risedate = parseDate(floatingLower.name);
                    int dayGap =(int) daysBetween(risedate, parseDate(records.get(records.size() - 1).name));
                    // Same whole-cycle projection as in fillRiseAdvice, starting from the most
                    // recent period start that findFallRecords returns first.
                    int nTimes = dayGap/cycleLength;
                    Date nReputeDay =parseAndAddDays(floatingLower.name,cycleLength*nTimes+nTimes);
                    dayGap = (int) daysBetween(nReputeDay, parseDate(records.get(records.size() - 1).name))+nTimes;
                    String tips = "嗯...中间可能忘了佩戴错过了月经期哦根据上"+nTimes+"次的月经日推测,";
                    if (dayGap <= 7)
                        tips += "今天可能是月经第" + dayGap+"天";
                    else if (dayGap > 7 && dayGap <= 14)
                        tips += "今天可能是月后经第" + dayGap+"天,好好休养一下吧";
                    else if (dayGap > 14 && dayGap <= 16)
                        tips  += "排卵期临近，可以适当安排同房哦~~~";
                    else if (dayGap > 16) {
                        tips+= "持续16天以上无高温，可能无排卵额，去医院检查一下吧";
                    }
                    rs.note = tips;
                }else{
                    rs.note  = "当前的数据太少，推测不出今天的状态哦，一定要坚持使用哦！";
                }
            }else {
                //月经期后天数
                if (daysAfterFall > 0 && daysAfterFall <= 7) {
                    rs.note = "经期第" + daysAfterFall + "天多休息哦~~";
                } else if (daysAfterFall > 7 && daysAfterFall <= 14) {
                    rs.note = "养精蓄锐，等待下一次排卵期到来~~";
                } else if (daysAfterFall > 14 && daysAfterFall <= 16) {
                    rs.note = "排卵期临近，可以适当安排同房哦~~~";
                } else if (daysAfterFall > 16) {
                    rs.note = "嗯~~持续16天以上无高温，可能无排卵额，去医院检查一下吧";
                }
            }
        }
        if(highRangeDays>=3){
            rs.description = "体温下降缓慢，可能存在黄体功能不良！";
        }
    }
    /**
     * Handles a reading in the gap between the two ranges. It compares today with the mean of up
     * to eight earlier normal readings. When fewer than two usable readings exist, it falls back
     * to projecting the latest rise, then the latest fall.
     */
    private void fillOtherStateAdvice(CycleDay rs) {
        if(hasPregnancyFlag()){
            rs.note="怀孕状态体温出现下降，有流产的症状赶快检查一下~~~";
        }else {
            if (records.size() == 1) {
                rs.note = "第一天使用，今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
            } else if (records.size() > 1) {
                //比较过去8天的平均体温，与今日体温比较
                float lastMean = 0.0f;
                int index = 0;
                int days = 0;
                // index counts every record visited, so at most eight earlier records are
                // examined. ABOVE and BELOW readings use up a slot but are not added to the sum.
                for (int k = records.size() - 2; k >= 0; k--) {
                    index += 1;
                    NamedValue dvk = records.get(k);
                    int i = classifyTemp(dvk);
                    //排除极端天数带来影响
                    if (i != TemperaturePredictor.STATE_ABOVE && i != TemperaturePredictor.STATE_BELOW) {
                        days += 1;
                        lastMean += dvk.value;
                    }
                    if (index == 8)
                        break;
                }
                // At least two usable readings are required. Example: if the earlier mean is 36.40
                // and today is 36.58, the mean is not higher, so the rising note is chosen.
                if (days > 1) {
                    if (lastMean / days > records.get(records.size() - 1).value) {
                        rs.note = "体温下降，可能要来月经了";
                    } else {
                        rs.note = "体温上升，可能要排卵了";
                    }
                } else {
                    //检测历史排卵日
                    List<NamedValue> reputeDays = findRiseRecords();
                    if (reputeDays.size() > 0) {
                        NamedValue floatingLower = reputeDays.get(0);
                        Date risedate = parseDate(floatingLower.name);
                        int dayGap =(int) daysBetween(risedate, parseDate(records.get(records.size() - 1).name));
                        int nTimes = dayGap/cycleLength;
                        Date nReputeDay =parseAndAddDays(floatingLower.name,cycleLength*nTimes+nTimes);
                        dayGap = (int) daysBetween(nReputeDay, parseDate(records.get(records.size() - 1).name))+nTimes;
                        // A projected gap of more than 21 days since the last rise is read as the
                        // next rise approaching.
                        if(dayGap>21)
                            rs.note = "根据历史排卵期预测，今日体温上升，可能要排卵了";
                        else
                            rs.note = "根据历史排卵期预测，今日体温下降，可能要来月经了";
                    }else{
                        //检测历史月经日
                        reputeDays = findFallRecords();
                        if (reputeDays.size() > 0) {
                            NamedValue floatingLower = reputeDays.get(0);
                            Date risedate = parseDate(floatingLower.name);
                            int dayGap =(int) daysBetween(risedate, parseDate(records.get(records.size() - 1).name));
                            int nTimes = dayGap/cycleLength;
                            Date nReputeDay =parseAndAddDays(floatingLower.name,cycleLength*nTimes+nTimes);
                            dayGap = (int) daysBetween(nReputeDay, parseDate(records.get(records.size() - 1).name))+nTimes;
                            if(dayGap>21)
                                rs.note = "根据历史经期预测，今日体温下降，可能要来月经了";
                            else
                                rs.note = "根据历史经期预测，今日体温上升，可能要排卵了";
                        }
                        else
                            rs.note = "今天可能处于排卵期或者开始月经第一天，坚持使用哦~~~";
                    }
                }
                averageHighPhaseTemp();
                averageLowPhaseTemp();
            }
        }
    }
    /**
     * Clears selected on every record, after which hasPregnancyFlag returns false.
     */
    private void clearPregnancyFlags() {
        for(int k=0;k<records.size();k++){
            NamedValue dv = records.get(k);
            dv.selected = false;
        }
    }
    /**
     * Returns the LOW reading that follows each HIGH reading, newest first, so get(0) is the most
     * recent period start.
     */
    public List <NamedValue> findFallRecords(){
        List <NamedValue> fallDays = new ArrayList<NamedValue>();
        int len = records.size();
        for(int k=len-1;k>=0;k--) {
            NamedValue dv = records.get(k);
            int ik = classifyTemp(dv);
            if(k-1>=0){
                NamedValue dvi = records.get(k-1);
                int ik_1 = classifyTemp(dvi);
                if(ik_1==STATE_HIGH_RANGE && ik == STATE_LOW_RANGE){  //月经开始日
                    fallDays.add(records.get(k));
                }
            }
        }
        return fallDays;
    }

    /**
     * Returns the HIGH reading that follows each LOW reading, newest first, so get(0) is the most
     * recent rise day.
     */
    public List <NamedValue> findRiseRecords(){
        List <NamedValue> riseDays = new ArrayList<NamedValue>();
        int len = records.size();
        for(int k=len-1;k>=0;k--) {
            NamedValue dv = records.get(k);
            int ik = classifyTemp(dv);
            if(k-1>=0){
                NamedValue dvi = records.get(k-1);
                int ik_1 = classifyTemp(dvi);
                if(ik_1==STATE_LOW_RANGE&&ik==STATE_HIGH_RANGE){  //升温日
                    riseDays.add(records.get(k));
                }
            }
        }
        return riseDays;
    }
    /**
     * 预测两个周期的月经相隔
     */
    public void estimateCycleLength(){
        // Compares each pair of adjacent rise days, newest pair first. The first spacing, minus
        // one, that lies in 25 to 35 days becomes cycleLength. If none qualifies, the static value
        // is left unchanged.
        List <NamedValue> riseDays = findRiseRecords();
        for(int k=0;k<riseDays.size();){
            NamedValue floatingLower = riseDays.get(k);
            Date risedate =parseDate(floatingLower.name);
            k+=1;
            if(k>=riseDays.size())
                continue;
            floatingLower = riseDays.get(k);
            Date risedate1 =parseDate(floatingLower.name);
            // The newer date is passed second, so the difference is positive. Example: rises 29
            // days apart give 28, which is accepted.
            int riseLength = (int) daysBetween(risedate1, risedate)-1;
            riseLength = Math.abs(riseLength);
            if(riseLength>=25&&riseLength<=35) {
                cycleLength = riseLength;
                break;
            }
        }
    }
    /**
     * Returns the second date minus the first in whole days, truncated toward zero. Both dates are
     * shifted to local wall time by their own zone offsets.
     */
    public  long daysBetween(Date later, Date early)
    {
        Long qlong = early.getTime(); //转化为long类型
        Long sLong = later.getTime(); //转化为long类型

        TimeZone tz = TimeZone.getDefault();
        // Adding each instant's own offset makes midnight-to-midnight spans exact multiples of a
        // day, even when a daylight-saving change lies between them.
        return ((qlong + tz.getOffset(qlong)) - (sLong + tz.getOffset(sLong))) / (24 * 60 * 60 * 1000);
    }
    /**
     * Averages the non-outlier readings of the latest complete high phase, from the first high day
     * of a rise to the last high day before the following fall. It needs at least 7 records and 10
     * high readings. It returns 0 when no phase of at least 12 index steps is found.
     */
    public float averageHighPhaseTemp(){
        //判断有效性
        if (records == null || records.size() < 7) {
            return 0;
        }
        if(countHighRange()<10){
            return 0;
        }
        //找到上次排卵日和下次月经开始日，并且天数>=12
        int indexRise1 = findNthRiseIndex(STATE_HIGH_RANGE, 1);
        int indexFall1 = findNthFallIndex(STATE_HIGH_RANGE, 1);
        if(indexRise1==-1||indexFall1==-1)
            return 0;
        int gap = indexFall1 - indexRise1;
        // Example: a rise at index 10 and a fall at index 24 give a gap of 14, so records 10
        // through 24 are averaged.
        if (indexFall1 > indexRise1 && gap >= 12) {
            ArrayList<NamedValue> tmp = collectNormalRecords(indexFall1, indexRise1);
            return averageTemp(tmp);
        }
        // Used when the latest fall comes before the latest rise, as during a high phase still in
        // progress. It retries with the second-latest rise. If only one rise exists,
        // findNthRiseIndex returns the same index and the check fails again.
        int indexRise2 = findNthRiseIndex(STATE_HIGH_RANGE, 2);
        if(indexRise2==-1)
            return 0;
        gap = indexFall1 - indexRise2;
        if (indexFall1 > indexRise2 && gap >= 12) {
            ArrayList<NamedValue> tmp = collectNormalRecords(indexFall1, indexRise2);
            return averageTemp(tmp);
        }
        return 0.0f;
    }
    /**
     * Mirror of averageHighPhaseTemp for the low phase. It runs from the first low day after the
     * latest fall to the last low day before the following rise, falling back to the second-latest
     * fall.
     */
    public float averageLowPhaseTemp(){
        //判断有效性
        if (records == null || records.size() < 7) {
            return 0;
        }
        if(countLowRange()<10){
            return 0;
        }
        //找到上次排卵日和下次月经开始日，并且天数>=12
        int indexFall1 = findNthFallIndex(STATE_LOW_RANGE, 1);
        int indexRise1 = findNthRiseIndex(STATE_LOW_RANGE, 1);
        if(indexRise1==-1||indexFall1==-1)
            return 0;
        int gap = indexRise1 - indexFall1;
        if (indexRise1 > indexFall1 && gap >= 12) {
            ArrayList<NamedValue> tmp = collectNormalRecords(indexRise1, indexFall1);
            return averageTemp(tmp);
        }
        int indexFall2 = findNthFallIndex(STATE_LOW_RANGE, 2);
        if(indexFall2==-1)
            return 0;
        gap = indexRise1 - indexFall2;
        if (indexRise1 > indexFall2 && gap >= 12) {
            ArrayList<NamedValue> tmp = collectNormalRecords(indexRise1, indexFall2);
            return averageTemp(tmp);
        }
        return 0.0f;
    }
    public void readRecordDates(List<NamedValue> list){
        for(NamedValue dv: list) {
            String date = dv.name;
        }
    }
    public void reset(){

    }
    /**
     * Builds the prediction for the last record: it copies its date and temperature, then picks
     * advice from today's state and, for the two ranges, from yesterday's state.
     */
    public CycleDay predict() {
        // Needs at least one record, since an empty list makes this get fail.
        NamedValue nt = records.get(records.size()-1);
        CycleDay rs = newResult();
        rs.date = nt.name;
        rs.bbt = nt.value;

        int thisState = classifyTemp(nt);
       switch (thisState){
           case TemperaturePredictor.STATE_ABOVE:
               if(hasPregnancyFlag())
                   rs.note="孕期肿么发烧了~~注意身体哦";
               else
                   rs.note = "今天可能发烧了哦，肿么回事~~~吃点感冒药吧";
               break;
           case STATE_BELOW:
               if(hasPregnancyFlag())
                   rs.note="昨晚忘了佩戴吧~~~孕期注意观察基础体温哦~~";
               else
                   rs.note = "昨晚忘了佩戴吧~~~";
               break;
           case TemperaturePredictor.STATE_LOW_RANGE:
               if(hasPregnancyFlag())
                   rs.note="孕期体温肿么处于低温区范围~~比较危险哦";
               else {
                   if (records.size() - 2 < 0) {
                       rs.note = "第一天使用，数据太少啦，坚持使用哦~~~";
                   } else {
                       int yestoday = classifyTemp(records.get(records.size() - 2));
                       switch (yestoday) {
                           case STATE_HIGH_RANGE:
                               // Only description is set on this path. note keeps whatever
                               // CycleDay starts with.
                               rs.description = "今天可能处于月经的第一天哦，好好休息！";
                               break;
                           case TemperaturePredictor.STATE_ABOVE:
                               fillFallAdvice( rs);
                               rs.description += "昨天好像发烧啦，好好休息！";
                               break;
                           case TemperaturePredictor.STATE_BELOW:
                               fillFallAdvice(rs);
                               rs.description =rs.description+"昨天好像没有佩戴，坚持使用哦！";
                               break;
                           case TemperaturePredictor.STATE_LOW_RANGE:
                               fillFallAdvice(rs);
                               break;
                           case TemperaturePredictor.STATE_OTHER:
                               rs.note="体温出现下降趋势，今日可能来大姨妈哦！！！";
                               break;
                       }
                   }
               }
               break;
           case STATE_HIGH_RANGE:
               if(hasPregnancyFlag())
                   rs.note="孕期体温处于正常的高温范围~~持续关注哦";
               else
                {
                   if (records.size() - 2 < 0) {
                       rs.note = "第一天使用，数据太少啦，坚持使用哦~~~";
                   } else {
                       int yestoday = classifyTemp(records.get(records.size() - 2));
                       switch (yestoday) {
                           case STATE_HIGH_RANGE:
                               fillRiseAdvice(rs);
                               break;
                           case TemperaturePredictor.STATE_ABOVE:
                               fillRiseAdvice(rs);
                               rs.description = "亲，最近是不是感冒了，有点发骚哦！";
                               break;
                           case TemperaturePredictor.STATE_BELOW:
                               fillRiseAdvice(rs);
                               rs.description = "亲，昨天是不是忘了佩戴啦，要坚持使用哦！";
                               break;
                           case TemperaturePredictor.STATE_LOW_RANGE:

                               // A LOW reading yesterday followed by HIGH today is exactly a rise
                               // pair, so today is reported as the ovulation day without a
                               // walk-back.
                               rs.note = "今日排卵，赶紧同房！！！";
                               break;
                           case TemperaturePredictor.STATE_OTHER:
                               rs.note="体温出现上升趋势，今日可能排卵，赶紧同房！！！";
                               break;
                       }
                   }
               }
                break;
           case STATE_OTHER:
               // Pregnancy is not checked here, because fillOtherStateAdvice checks
               // hasPregnancyFlag itself.
               fillOtherStateAdvice(rs);
               break;
       }
        return rs;
    }
}
