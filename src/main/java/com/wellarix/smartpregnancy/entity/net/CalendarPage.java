/*
 * Carries the calendar page reply for a date range. BaseResponsBean supplies return_code and
 * return_message, and return_data lists one CalendarPageItem per day. Every day field is a String,
 * including calendar_tag_id, so numbers and flags reach callers as text, and callers must parse
 * them.
 */
package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Calendar page data of a date range: one item per day. */
public class CalendarPage extends BaseResponsBean {
    /**
     * This is a public field with no setter. It stays null until filled, and its order is the
     * order in which the days were given.
     */
    public List<CalendarPageItem> return_data;

    /** One day of a calendar page; today_date is the day (yyyyMMdd), calendar_tag_id a numeric string. */
    public static class CalendarPageItem {
        private String today_date;
        /**
         * IndexCalendarHealthyBean keeps calendar_tag_id as a long, but here it is text. Parsing
         * it with Long.parseLong throws on null or on a non-numeric value.
         */
        private String calendar_tag_id;
        private String calendar_prompt;
        /**
         * mense_state, same_room, white_color and white_status have the same names as fields of
         * CalenderRequest, so a day can be copied between the two field by field.
         */
        private String mense_state;
        private String same_room;
        private String white_color;
        private String white_status;

        public String getToday_date() {
            return today_date;
        }

        public void setToday_date(String today_date) {
            this.today_date = today_date;
        }

        public String getCalendar_tag_id() {
            return calendar_tag_id;
        }

        public void setCalendar_tag_id(String calendar_tag_id) {
            this.calendar_tag_id = calendar_tag_id;
        }

        public String getCalendar_prompt() {
            return calendar_prompt;
        }

        public void setCalendar_prompt(String calendar_prompt) {
            this.calendar_prompt = calendar_prompt;
        }

        public String getMense_state() {
            return mense_state;
        }

        public void setMense_state(String mense_state) {
            this.mense_state = mense_state;
        }

        public String getSame_room() {
            return same_room;
        }

        public void setSame_room(String same_room) {
            this.same_room = same_room;
        }

        public String getWhite_color() {
            return white_color;
        }

        public void setWhite_color(String white_color) {
            this.white_color = white_color;
        }

        public String getWhite_status() {
            return white_status;
        }

        public void setWhite_status(String white_status) {
            this.white_status = white_status;
        }
    }
}
