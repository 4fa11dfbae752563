package com.wellarix.smartpregnancy.entity.db;

/**
 * One temperature sample of a history transfer: its time and the value as text.
 */
public class TemperatureBean {

    private String time;
    private String value;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
