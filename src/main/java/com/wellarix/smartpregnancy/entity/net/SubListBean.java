package com.wellarix.smartpregnancy.entity.net;

/** Tips of one cycle position. */
public class SubListBean {
    public PersentBean period_data;
    public EmotionBean emotion_data;
    public RemindBean remind_data;
}
