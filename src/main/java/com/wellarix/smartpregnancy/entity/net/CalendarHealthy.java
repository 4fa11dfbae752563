/*
 * Holds the home health calendar data that CalendarHealthyBean carries as return_data: a list of
 * per-day IndexCalendarHealthyBean entries and a list of CurveChartHealthSectionBean sections. The
 * outer class is not Serializable, but the day entries are. A single day can therefore be cached
 * on its own, while Java serialization of the whole object fails. Each list stays null until its
 * setter is called. The getters return the stored list itself, not a copy, so a caller's changes
 * to it show up here.
 */
package com.wellarix.smartpregnancy.entity.net;

import java.io.Serializable;
import java.util.List;

/** Data of the home health calendar: one entry per day, plus the curve chart sections. */
public class CalendarHealthy {
    /**
     * The order and number of days are exactly what was set. Nothing here sorts the list or
     * removes duplicate days.
     */
    private List<IndexCalendarHealthyBean> index_calendar_healthy;
    /**
     * The element type declares no fields, so each entry holds no values of its own as a Java
     * object.
     */
    private List<CurveChartHealthSectionBean> curve_chart_health_section;

    public List<IndexCalendarHealthyBean> getIndex_calendar_healthy() {
        return index_calendar_healthy;
    }

    public void setIndex_calendar_healthy(List<IndexCalendarHealthyBean> index_calendar_healthy) {
        this.index_calendar_healthy = index_calendar_healthy;
    }

    public List<CurveChartHealthSectionBean> getCurve_chart_health_section() {
        return curve_chart_health_section;
    }

    public void setCurve_chart_health_section(List<CurveChartHealthSectionBean> curve_chart_health_section) {
        this.curve_chart_health_section = curve_chart_health_section;
    }

    /** One day of the health calendar; today_date is yyyyMMdd. Serializable as it is kept by CacheManager. */
    public static class IndexCalendarHealthyBean implements Serializable {
        /**
         * Dates are kept as strings. Two yyyyMMdd strings of equal length compare in the same
         * order as the days they name, so String.compareTo can order them without parsing.
         */
        private String today_date;
        /**
         * health_symptom_id is an int, so a missing value reads as 0, not null.
         */
        private int health_symptom_id;
        private String next_menses_date;
        private String next_cycle_ovulation_date;
        /**
         * cycle_days and in_cycle_num are ints as well and read 0 when never set.
         */
        private int cycle_days;
        private int in_cycle_num;
        /**
         * The ring colour, pregnancy rate and prompt are kept as text. Nothing here parses the
         * colour or turns the rate into a number.
         */
        private String index_ring_color;
        private String index_ring_pregnancy_rate;
        private String index_ring_prompt;
        private String messages;
        /**
         * calendar_tag_id is a long here, like CalendarTagItem.id. CalendarPageItem keeps the same
         * field as a numeric string, so code that moves a tag between the two must convert it.
         */
        private long calendar_tag_id;
        private String calendar_prompt;

        public String getToday_date() {
            return today_date;
        }

        public void setToday_date(String today_date) {
            this.today_date = today_date;
        }

        public int getHealth_symptom_id() {
            return health_symptom_id;
        }

        public void setHealth_symptom_id(int health_symptom_id) {
            this.health_symptom_id = health_symptom_id;
        }

        public String getNext_menses_date() {
            return next_menses_date;
        }

        public void setNext_menses_date(String next_menses_date) {
            this.next_menses_date = next_menses_date;
        }

        public String getNext_cycle_ovulation_date() {
            return next_cycle_ovulation_date;
        }

        public void setNext_cycle_ovulation_date(String next_cycle_ovulation_date) {
            this.next_cycle_ovulation_date = next_cycle_ovulation_date;
        }

        public int getCycle_days() {
            return cycle_days;
        }

        public void setCycle_days(int cycle_days) {
            this.cycle_days = cycle_days;
        }

        public int getIn_cycle_num() {
            return in_cycle_num;
        }

        public void setIn_cycle_num(int in_cycle_num) {
            this.in_cycle_num = in_cycle_num;
        }

        public String getIndex_ring_color() {
            return index_ring_color;
        }

        public void setIndex_ring_color(String index_ring_color) {
            this.index_ring_color = index_ring_color;
        }

        public String getIndex_ring_pregnancy_rate() {
            return index_ring_pregnancy_rate;
        }

        public void setIndex_ring_pregnancy_rate(String index_ring_pregnancy_rate) {
            this.index_ring_pregnancy_rate = index_ring_pregnancy_rate;
        }

        public String getIndex_ring_prompt() {
            return index_ring_prompt;
        }

        public void setIndex_ring_prompt(String index_ring_prompt) {
            this.index_ring_prompt = index_ring_prompt;
        }

        public String getMessages() {
            return messages;
        }

        public void setMessages(String messages) {
            this.messages = messages;
        }

        public long getCalendar_tag_id() {
            return calendar_tag_id;
        }

        public void setCalendar_tag_id(long calendar_tag_id) {
            this.calendar_tag_id = calendar_tag_id;
        }

        public String getCalendar_prompt() {
            return calendar_prompt;
        }

        public void setCalendar_prompt(String calendar_prompt) {
            this.calendar_prompt = calendar_prompt;
        }
    }

    /** A curve chart section; the app only stores these as JSON. */
    public static class CurveChartHealthSectionBean {
    }
}
