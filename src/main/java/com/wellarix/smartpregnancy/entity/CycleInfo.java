package com.wellarix.smartpregnancy.entity;

/**
 * One menstrual cycle of the history list: start and end as shown, the ovulation day ("--" when
 * there is none), the health mode text, the cycle length and the days of each phase, and the
 * last and first day as yyyyMMdd numbers (menstrual_day is the later one).
 */
public class CycleInfo {

    public String start_date;
    public String end_date;
    public String ovulation_data = "--";
    public String health_model;
    public int cycle_day;
    public int ovulation_day;
    public int front_ovulatory_period;
    public int later_ovulatory_period;
    public int menstrual_period;
    public int foliiculi_cycle;
    public int metoarion_cycle;
    public long menstrual_day;
    public long end_day;
}
