package com.wellarix.smartpregnancy.entity.net;

/** One minute temperature record as sent to the server. */
public class UpLoadMinTempratureBean {
    public String uid;
    public String device_id;
    public String create_time;
    public float temperature_value1;
    public float temperature_value2;
    public int sleep_state;
    public int move_times;
    public String ext;
}
