package com.wellarix.smartpregnancy.entity.net;

/** Cycle regularity: menses_law "1" regular or "-1" irregular, float_day the days it may vary. */
public class MensesLawBean {
    public String menses_law;
    public String float_day;
}
