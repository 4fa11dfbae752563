package com.wellarix.smartpregnancy.entity.net;

/** A knowledge article; isLook is kept on the client. */
public class KnowledgeListDateBean {
    public String id;
    public String class_id;
    public String title;
    public String display_image;
    public String brief;
    public String content;
    public String create_time;
    public String view_url;
    public int clicks_no;
    public int version_no;
    public boolean isLook;
}
