package com.wellarix.smartpregnancy.entity.net;

/** User health data. */
public class UserHealthBean {

    /** Health state of the user: symptom_id, last menses date (yyyyMMdd), cycle, period and float days. */
    public static class Data {
        public int symptom_id;
        public int menses_date;
        public int menses_cycle;
        public int menses_day;
        public int float_day;
    }
}
