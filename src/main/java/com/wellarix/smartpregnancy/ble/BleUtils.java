/*
 * Two sync checks. One tests whether the current time falls in a fixed early window, the other
 * whether TemperatureDao's last basal date equals today.
 */
package com.wellarix.smartpregnancy.ble;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.utils.DateUtils3;

public class BleUtils {
    private static TemperatureDao getDatabaseHelper() {
        return TemperatureDao.getInstance(SmartPregnancyApplication.appContext);
    }

    /**
     * Characters 8 to 11 of the compact time are read as a number. "0459" gives 459 and returns
     * true; "0500" returns false.
     */
    public static boolean isTimeInRange() {
        String current = DateUtils3.getCurrentCompactTime();
        int time = Integer.parseInt(current.substring(8, 12));
        if (time >= 0 && time < 500) return true;
        else return false;
    }

    public static boolean isSyncedToday() {
        String latest = getDatabaseHelper().getLastBasalDate();
        String current = DateUtils3.getTodayString();
        if (latest.equals(current)) return true;
        else return false;
    }
}
