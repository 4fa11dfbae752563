package com.wellarix.smartpregnancy.entity;

import android.content.Context;

import com.wellarix.smartpregnancy.entity.net.CalendarPage;
import com.wellarix.smartpregnancy.entity.net.CalenderDataResponse;
import com.wellarix.smartpregnancy.entity.net.CalenderRequest;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar page data of days that the home health calendar does not cover, by day
 * (yyyyMMdd). loadCalendarPageBeanByDate fetches the user's calendar records of a range from the
 * server (blocking, so off the main thread); those records carry the day's notes and no calendar
 * tag, so their tag id is "-1".
 */
public class CalendarInfoManager {

    private static CalendarInfoManager instance;

    private final Map<String, CalendarPage.CalendarPageItem> items = new HashMap<String, CalendarPage.CalendarPageItem>();

    private CalendarInfoManager() {
    }

    public static synchronized CalendarInfoManager getInstance() {
        if (instance == null) {
            instance = new CalendarInfoManager();
        }
        return instance;
    }

    /**
     * The page data of the day, or null when none was loaded.
     */
    public CalendarPage.CalendarPageItem getCalendarPageBeanByDate(String date) {
        synchronized (items) {
            return items.get(date);
        }
    }

    /**
     * Fetches the days from startDate to endDate (yyyyMMdd, both included). A failed call keeps
     * what was loaded before.
     */
    public void loadCalendarPageBeanByDate(Context context, String startDate, String endDate) {
        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", LoginPrefs.getLoginInfo(context).id));
        params.add(new BasicNameValuePair("start_date", startDate));
        params.add(new BasicNameValuePair("end_date", endDate));
        Object result = WellarixApi.getUserCalendar(params, context);
        if (!(result instanceof CalenderDataResponse)) {
            return;
        }
        CalenderDataResponse response = (CalenderDataResponse) result;
        if (!"0".equals(response.return_code) || response.return_data == null) {
            return;
        }
        synchronized (items) {
            for (CalenderRequest record : response.return_data) {
                if (record.create_date == null) {
                    continue;
                }
                CalendarPage.CalendarPageItem item = new CalendarPage.CalendarPageItem();
                item.setToday_date(record.create_date);
                item.setCalendar_tag_id("-1");
                item.setMense_state(record.mense_state);
                item.setSame_room(record.same_room);
                item.setWhite_color(record.white_color);
                item.setWhite_status(record.white_status);
                items.put(record.create_date, item);
            }
        }
    }
}
