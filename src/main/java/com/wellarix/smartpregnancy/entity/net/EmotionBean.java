package com.wellarix.smartpregnancy.entity.net;

/** Mood tip of a cycle day. */
public class EmotionBean {
    public String brief;
    public String view_url;
}
