package com.wellarix.smartpregnancy.entity.net;

/** What suits and does not suit a cycle day. */
public class RemindBean {
    public String title;
    public String view_url;
    public String suitable_true;
    public String suitable_false;
}
