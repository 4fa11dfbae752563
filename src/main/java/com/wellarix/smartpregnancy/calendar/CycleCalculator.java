/*
 * Turns menstrual cycle lengths into day counts for look-back windows. Each method takes lengths
 * from the locked cycle list. When that list is null or empty, it uses the user's stated cycle
 * length with its "天" suffix stripped. estimateCycleLength sums two cycles, estimateFertileDays
 * caps the same sum by days since registration, and estimateSafeDate turns a capped three-cycle
 * sum into a date string.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.entity.GlobalLockList;
import com.wellarix.smartpregnancy.entity.MenstruationDay;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import java.util.List;

/**
 * 月经周期算法
 *      计算公式：记录中最后两项的月经周期之和（只有一项时取该项*2）
 *      没有记录则取用户填写的月经周期*2（无则为0）
 */
public class CycleCalculator {
    /**
     * 高温阈值设置为37.5
     */
    public static final float HIGH_TEMP_THRESHOLD = 37.5f;

    /**
     * Cycles 30, 28, 29 give 28 + 29 = 57, and a single 30 gives 60. An empty list with a stated
     * value of 28 gives 56, and no stated value gives 0. A stated value that is not an integer
     * after stripping throws NumberFormatException.
     */
    public static int estimateCycleLength(Context context) {
        List<LockCycle> l_period = GlobalLockList.getInstans(context).getList();
        int tempPeriod = 0;
        if (l_period == null || l_period.size() <= 0) {
            MenstruationDay menstruationDay = UserHealthStore.getMenstruationRange(context);
            if (menstruationDay != null && !TextUtils.isEmpty(menstruationDay.value)) {
                tempPeriod = Integer.parseInt(menstruationDay.value.replace("天", "")) * 2;
            }
        }else{
            if(l_period.size()>=2)
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 2).menses_cycle
                        + l_period.get(l_period.size() - 1).menses_cycle;
            else
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 1).menses_cycle *2 ;
        }
        return tempPeriod;
    }

    /**
     * Needs a registration date of at least eight characters, read before the cycle list.
     */
    public static int estimateFertileDays(Context context) {
        int tempPeriod = 0;
        String strRegDate = LoginPrefs.getRegDate(context);
        String strToday = DateUtils3.getTodayString();
        int r = DateUtils3.daysBetweenStrings(strRegDate.substring(0, 8), strToday);
        //注册到今天的天数
        List<LockCycle> l_period = GlobalLockList.getInstans(context).getList();
        if (l_period == null || l_period.size() <= 0) {
            MenstruationDay menstruationDay = UserHealthStore.getMenstruationRange(context);
            if (menstruationDay != null && !TextUtils.isEmpty(menstruationDay.value)) {
                tempPeriod = Integer.parseInt(menstruationDay.value.replace("天", "")) * 2;
            }
        } else {
            if(l_period.size()>=2)
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 2).menses_cycle
                        + l_period.get(l_period.size() - 1).menses_cycle;
            else
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 1).menses_cycle *2 ;
        }
        // Returns the smaller of the two-cycle sum and days since registration, so 56 and 20 give
        // 20.
        if(r>tempPeriod)
            return  tempPeriod;
        else
            return  r;
    }

    /**
     * 返回今天往前推 min(注册到今天的天数, 最近三个周期之和) 天的日期
     */
    public static String estimateSafeDate(Context context) {
        // With two cycles of 28 and 30, the older one counts twice for 86. A single cycle of 30
        // counts three times for 90, and the stated value is also tripled.
        int tempPeriod = 0;
        String strRegDate = LoginPrefs.getRegDate(context);
        String strToday = DateUtils3.getTodayString();
        int r = DateUtils3.daysBetweenStrings(strRegDate.substring(0, 8), strToday);
        //注册到今天的天数
        List<LockCycle> l_period = GlobalLockList.getInstans(context).getList();
        if (l_period == null || l_period.size() <= 0) {
            MenstruationDay menstruationDay = UserHealthStore.getMenstruationRange(context);
            if (menstruationDay != null && menstruationDay.value != null && !TextUtils.isEmpty(menstruationDay.value)) {
                tempPeriod = Integer.parseInt(menstruationDay.value.replace("天", "")) * 3;
            }
        } else {
            if(l_period.size()>2)
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 3).menses_cycle
                        + l_period.get(l_period.size() - 2).menses_cycle
                        + l_period.get(l_period.size() - 1).menses_cycle ;
            else if(l_period.size()==2)
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 2).menses_cycle *2
                        + l_period.get(l_period.size() - 1).menses_cycle ;
            else
                tempPeriod = tempPeriod
                        + l_period.get(l_period.size() - 1).menses_cycle *3 ;
        }

        // Goes back min(sum, days since registration) from today, so a sum of 86 with 40 days
        // since registration gives today minus 40.
        if(r>tempPeriod)
            return  DateUtils3.addDaysToString(DateUtils3.getTodayString(), tempPeriod*-1);
        else
            return DateUtils3.addDaysToString(DateUtils3.getTodayString(), r * -1);
    }
}
