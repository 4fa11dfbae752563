package com.wellarix.smartpregnancy.entity;

/**
 * One question of the feedback survey. type 1 is a 1-5 rating, type 2 free text; value holds the
 * answer and input the text typed beside a rating. group/groupid name the section it belongs to.
 */
public class PublicFeedBackBean {

    public String id;
    public String title;
    public String value;
    public int type;
    public String group;
    public int groupid;
    public String input = "";

    public PublicFeedBackBean(String id, String title, String value, int type, String group, int groupid) {
        this.id = id;
        this.title = title;
        this.value = value;
        this.type = type;
        this.group = group;
        this.groupid = groupid;
    }
}
