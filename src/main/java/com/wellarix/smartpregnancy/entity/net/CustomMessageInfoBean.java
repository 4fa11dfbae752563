package com.wellarix.smartpregnancy.entity.net;

/** An announcement (type "1") or recommendation (type "2"); the ishow_* flags are "1" or "0". */
public class CustomMessageInfoBean {
    public String type;
    public String ishow_title;
    public String ishow_brief;
    public String ishow_image;
    public String title;
    public String brief;
    public String display_image;
    public String open_url;
}
