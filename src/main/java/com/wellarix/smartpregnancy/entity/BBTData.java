package com.wellarix.smartpregnancy.entity;

/**
 * One point of the BBT chart: the day (yyyyMMdd in day, the label in date), the BBT drawn (gaps
 * filled, clamped) and the BBT as recorded (formerBBT), the phase name of the day, the tag colour
 * (Color.WHITE when none), whether a reading exists, and the y position the chart gave it.
 */
public class BBTData {

    public String day;
    public float firstY;
    private String date;
    private float bbt;
    private float formerBBT;
    private String stateDay;
    private int color;
    private boolean exist;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getBbt() {
        return bbt;
    }

    public void setBbt(float bbt) {
        this.bbt = bbt;
    }

    public float getFormerBBT() {
        return formerBBT;
    }

    public void setFormerBBT(float formerBBT) {
        this.formerBBT = formerBBT;
    }

    public String getStateDay() {
        return stateDay;
    }

    public void setStateDay(String stateDay) {
        this.stateDay = stateDay;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
