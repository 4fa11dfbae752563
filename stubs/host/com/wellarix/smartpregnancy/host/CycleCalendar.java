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
import java.util.TreeSet;

/**
 * The health calendar of one user: for each day from the first known period (at most
 * {@code days_back} days ago) to {@code days_ahead} days from today, the cycle it falls in, its
 * phase (colour, prompt, pregnancy rate and tag from the data file's cycle_phases), the next
 * period, the next ovulation still to come, and the status of its cycle; plus the sections of
 * days with a health status. A cycle is named by the period start that ends it: a health record
 * or locked cycle dated D is the cycle that ends at D. Periods start on the last period of the
 * settings, each locked cycle's date and each period start the user recorded; between them
 * cycles of the set length are predicted, and a known start within half a cycle of a predicted
 * one takes its place. A cycle whose status is pregnant (7), or whose period did not come, does
 * not end.
 */
class CycleCalendar {

    static final int PREGNANT = 7;

    private final ServerData data;
    private final ServerState.User user;

    CycleCalendar(ServerData data, ServerState.User user) {
        this.data = data;
        this.user = user;
    }

    /** Null when the user has given neither period settings nor locked cycles nor period starts. */
    JSONObject build() {
        TreeSet<String> starts = new TreeSet<>(user.periodStarts);
        starts.addAll(user.lockCycles.keySet());
        JSONObject base = user.baseInfo;
        int baseCycle = 28;
        int baseDays = 5;
        if (base != null) {
            baseCycle = positive(base.getString("menses_cycle"), baseCycle);
            baseDays = positive(base.getString("menses_day"), baseDays);
            String last = base.getString("last_menses_date");
            if (RecordRoutes.isDate(last)) {
                starts.add(last);
            }
        }
        if (starts.isEmpty()) {
            return null;
        }
        JSONObject rules = data.object("health_calendar");
        Calendar today = dayOf(new Date());
        Calendar earliest = (Calendar) today.clone();
        earliest.add(Calendar.DATE, -rules.getIntValue("days_back"));
        Calendar end = (Calendar) today.clone();
        end.add(Calendar.DATE, rules.getIntValue("days_ahead"));

        JSONArray days = new JSONArray();
        JSONArray sections = new JSONArray();
        JSONObject section = null;
        String cycleStart = starts.first();
        String nextStart = cycleEnd(cycleStart, starts, baseCycle);
        int symptom = statusOf(nextStart);
        for (Calendar day = parse(cycleStart); !day.after(end); day.add(Calendar.DATE, 1)) {
            String date = format(day);
            if (date.equals(nextStart) && symptom != PREGNANT) {
                cycleStart = nextStart;
                nextStart = cycleEnd(cycleStart, starts, baseCycle);
                symptom = statusOf(nextStart);
            }
            if (!day.before(earliest)) {
                days.add(dayBean(date, cycleStart, nextStart, baseCycle, baseDays, symptom));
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
        }
        JSONObject calendar = new JSONObject(true);
        calendar.put("index_calendar_healthy", days);
        calendar.put("curve_chart_health_section", sections);
        return calendar;
    }

    /** The start of the cycle that ends at the period start, or null when the calendar has no such cycle. */
    String startOf(String periodStart) {
        JSONObject calendar = build();
        for (Object item : calendar == null ? new JSONArray() : calendar.getJSONArray("index_calendar_healthy")) {
            JSONObject day = (JSONObject) item;
            if (day.getString("next_menses_date").equals(periodStart)) {
                return addDays(day.getString("today_date"), 1 - day.getIntValue("in_cycle_num"));
            }
        }
        return null;
    }

    /** The start of the cycle after the one from start: predicted, or the known start near it. */
    private static String cycleEnd(String start, TreeSet<String> starts, int cycleLength) {
        String predicted = addDays(start, cycleLength);
        String known = starts.higher(start);
        return known != null && daysBetween(predicted, known) < cycleLength / 2 ? known : predicted;
    }

    private JSONObject dayBean(String date, String cycleStart, String nextStart, int baseCycle, int baseDays,
                               int symptom) {
        int cycleDays = daysBetween(cycleStart, nextStart);
        int inCycle = daysBetween(cycleStart, date) + 1;
        int ovulationDay = ovulationDay(cycleDays, baseDays);
        String phaseName;
        if (inCycle <= baseDays) {
            phaseName = "menses";
        } else if (inCycle == ovulationDay) {
            phaseName = "ovulation";
        } else if (inCycle >= ovulationDay - 5 && inCycle <= ovulationDay + 1) {
            phaseName = "fertile";
        } else {
            phaseName = "safe";
        }
        JSONObject phase = data.find("cycle_phases", "phase", phaseName);
        JSONObject bean = new JSONObject(true);
        bean.put("today_date", date);
        bean.put("cycle_days", cycleDays);
        bean.put("in_cycle_num", inCycle);
        bean.put("index_ring_color", phase.getString("color"));
        bean.put("index_ring_pregnancy_rate", phase.getString("pregnancy_rate"));
        bean.put("index_ring_prompt", phase.getString("prompt"));
        bean.put("calendar_prompt", phase.getString("calendar_prompt"));
        bean.put("calendar_tag_id", phase.getIntValue("calendar_tag_id"));
        bean.put("messages", phase.getString("message"));
        bean.put("next_menses_date", nextStart);
        bean.put("next_cycle_ovulation_date", inCycle <= ovulationDay ? addDays(cycleStart, ovulationDay - 1)
                : addDays(nextStart, ovulationDay(baseCycle, baseDays) - 1));
        bean.put("health_symptom_id", symptom);
        return bean;
    }

    /** The day of the cycle (1 = its first) on which ovulation is predicted: 14 days before its end. */
    private static int ovulationDay(int cycleDays, int periodDays) {
        return Math.max(periodDays + 1, cycleDays - 14 + 1);
    }

    /** The status of the cycle that ends at the period start, or 0; pregnant when that period did not come. */
    private int statusOf(String periodStart) {
        return user.missedPeriods.contains(periodStart) ? PREGNANT : symptomOf(periodStart);
    }

    private int symptomOf(String periodStart) {
        JSONObject record = user.health.get(periodStart);
        return record == null ? 0 : record.getIntValue("symptom_id");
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
