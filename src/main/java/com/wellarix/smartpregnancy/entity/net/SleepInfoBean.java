package com.wellarix.smartpregnancy.entity.net;

/** One night's sleep as sent to the server; sleep_info is JSON. */
public class SleepInfoBean {
    public String uid;
    public String device_id;
    public String start_time;
    public String end_time;
    public int sleep_time;
    public int deep_sleep;
    public int shallow_sleep;
    public int clear_head;
    public String sleep_status;
    public String sleep_info;
    public String create_date;
    public String ext;
}
