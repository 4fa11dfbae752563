package com.wellarix.smartpregnancy.entity.net;

/** One night's sleep as read from the server; sleep_info is JSON. */
public class SleepDataBean {
    public String create_date;
    public String sleep_status;
    public String start_time;
    public String end_time;
    public String sleep_info;
    public int deep_sleep;
    public int shallow_sleep;
    public int clear_head;
    public int sleep_time;
}
