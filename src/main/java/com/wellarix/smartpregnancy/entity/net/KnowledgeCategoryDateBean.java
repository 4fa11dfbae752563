package com.wellarix.smartpregnancy.entity.net;

/** A knowledge category; selected is kept on the client. */
public class KnowledgeCategoryDateBean {
    public String id;
    public String name;
    public String display_image;
    public boolean selected;
}
