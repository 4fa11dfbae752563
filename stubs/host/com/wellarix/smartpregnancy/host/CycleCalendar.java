/*
 * Part of the replacement of the app's server, which can't be had (see AppServer): the health
 * calendar of one user.
 */
package com.wellarix.smartpregnancy.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The health calendar of one user: for each day from the first known period (at most
 * {@code days_back} days ago) to {@code days_ahead} days from today, the cycle it falls in, its
 * phase (colour, prompt, pregnancy rate and tag from the data file's cycle_phases), the next
 * period and ovulation, and the user's health status; plus the sections of days with a health
 * status. Periods come from the user's locked cycles, then the period settings.
 */
class CycleCalendar {

    private final ServerData data;
    private final ServerState.User user;

    CycleCalendar(ServerData data, ServerState.User user) {
        this.data = data;
        this.user = user;
    }

    /** Null when the user has given neither period settings nor locked cycles. */
    JSONObject build() {
        TreeMap<String, int[]> starts = new TreeMap<>();
        JSONObject base = user.baseInfo;
        int baseCycle = 28;
        int baseDays = 5;
        if (base != null) {
            baseCycle = positive(base.getString("menses_cycle"), baseCycle);
            baseDays = positive(base.getString("menses_day"), baseDays);
            String last = base.getString("last_menses_date");
            if (RecordRoutes.isDate(last)) {
                starts.put(last, new int[]{baseCycle, baseDays});
            }
        }
        for (JSONObject lock : user.lockCycles.values()) {
            starts.put(lock.getString("menses_date"),
                    new int[]{positive(lock.getString("menses_cycle"), baseCycle), positive(lock.getString("menses_day"), baseDays)});
        }
        if (starts.isEmpty()) {
            return null;
        }
        JSONObject rules = data.object("health_calendar");
        Calendar today = dayOf(new Date());
        Calendar day = parse(starts.firstKey());
        Calendar earliest = (Calendar) today.clone();
        earliest.add(Calendar.DATE, -rules.getIntValue("days_back"));
        Calendar end = (Calendar) today.clone();
        end.add(Calendar.DATE, rules.getIntValue("days_ahead"));

        JSONArray days = new JSONArray();
        JSONArray sections = new JSONArray();
        JSONObject section = null;
        String cycleStart = starts.firstKey();
        int[] cycle = starts.firstEntry().getValue();
        while (!day.after(end)) {
            String date = format(day);
            Map.Entry<String, int[]> known = starts.floorEntry(date);
            if (known != null && known.getKey().compareTo(cycleStart) > 0) {
                cycleStart = known.getKey();
                cycle = known.getValue();
            } else if (daysBetween(cycleStart, date) >= cycle[0]) {
                cycleStart = addDays(cycleStart, cycle[0]);
            }
            int symptom = symptomOn(date);
            if (!day.before(earliest)) {
                days.add(dayBean(date, cycleStart, cycle, symptom));
                if (symptom > 0 && section != null && section.getIntValue("health_symptom_id") == symptom) {
                    section.put("end_date", date);
                } else if (symptom > 0) {
                    section = new JSONObject(true);
                    section.put("health_symptom_id", symptom);
                    section.put("start_date", date);
                    section.put("end_date", date);
                    sections.add(section);
                } else {
                    section = null;
                }
            }
            day.add(Calendar.DATE, 1);
        }
        JSONObject calendar = new JSONObject(true);
        calendar.put("index_calendar_healthy", days);
        calendar.put("curve_chart_health_section", sections);
        return calendar;
    }

    private JSONObject dayBean(String date, String cycleStart, int[] cycle, int symptom) {
        int inCycle = daysBetween(cycleStart, date) + 1;
        int ovulationDay = Math.max(cycle[1] + 1, cycle[0] - 14 + 1);
        String phaseName;
        if (inCycle <= cycle[1]) {
            phaseName = "menses";
        } else if (inCycle == ovulationDay) {
            phaseName = "ovulation";
        } else if (inCycle >= ovulationDay - 5 && inCycle <= ovulationDay + 1) {
            phaseName = "fertile";
        } else {
            phaseName = "safe";
        }
        JSONObject phase = data.find("cycle_phases", "phase", phaseName);
        String nextStart = addDays(cycleStart, cycle[0]);
        JSONObject bean = new JSONObject(true);
        bean.put("today_date", date);
        bean.put("cycle_days", cycle[0]);
        bean.put("in_cycle_num", inCycle);
        bean.put("index_ring_color", phase.getString("color"));
        bean.put("index_ring_pregnancy_rate", phase.getString("pregnancy_rate"));
        bean.put("index_ring_prompt", phase.getString("prompt"));
        bean.put("calendar_prompt", phase.getString("calendar_prompt"));
        bean.put("calendar_tag_id", phase.getIntValue("calendar_tag_id"));
        bean.put("messages", phase.getString("message"));
        bean.put("next_menses_date", nextStart);
        bean.put("next_cycle_ovulation_date", addDays(nextStart, ovulationDay - 1));
        bean.put("health_symptom_id", symptom);
        return bean;
    }

    /** The status of the user's latest health record dated on or before the day, or 0. */
    private int symptomOn(String date) {
        Map.Entry<String, JSONObject> entry = user.health.floorEntry(date);
        return entry == null ? 0 : entry.getValue().getIntValue("symptom_id");
    }

    private static int positive(String value, int fallback) {
        int number = value == null ? 0 : RecordRoutes.toInt(value);
        return number > 0 ? number : fallback;
    }

    private static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar parse(String date) {
        try {
            return dayOf(new SimpleDateFormat("yyyyMMdd").parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date);
        }
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    static String addDays(String date, int days) {
        Calendar day = parse(date);
        day.add(Calendar.DATE, days);
        return format(day);
    }

    static int daysBetween(String from, String to) {
        return (int) Math.round((parse(to).getTimeInMillis() - parse(from).getTimeInMillis()) / 86400000.0);
    }
}
