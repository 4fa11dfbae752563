/*
 * Holds one fetal movement record, the element type of QuickeningListBean's return_data, as four
 * text fields behind getters and setters.
 */
package com.wellarix.smartpregnancy.entity.net;

/** One fetal movement record. */
public class FetalMoveBean {
    private String years;
    private String time;
    /**
     * number is text, so counting or summing movements needs parsing, and it may be null.
     */
    private String number;
    private String state;

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
