package com.wellarix.smartpregnancy.entity.net;

/** The user's base cycle settings; unknown values are "-1". */
public class UserBaseInfoBean {
    public String uid;
    public String menses_day;
    public String menarche_age;
    public String menses_cycle;
    public String last_menses_date;
    public String state;
    public String height;
    public String ext;
}
