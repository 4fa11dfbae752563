package com.wellarix.smartpregnancy.entity.net;

/** A health status (symptom) with its description page. */
public class HealthStatusBean {
    public int id;
    public String title;
    public String brief;
    public String view_url;
}
