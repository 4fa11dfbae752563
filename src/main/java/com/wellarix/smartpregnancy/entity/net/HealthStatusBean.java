package com.wellarix.smartpregnancy.entity.net;

import java.io.Serializable;

/** A health status (symptom) with its description page. */
public class HealthStatusBean implements Serializable {
    public int id;
    public String title;
    public String brief;
    public String view_url;
}
