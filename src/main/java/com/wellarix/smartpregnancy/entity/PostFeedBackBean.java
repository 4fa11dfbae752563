package com.wellarix.smartpregnancy.entity;

/**
 * One answer of the feedback survey as sent to the server: the item id (or "content") and its value.
 */
public class PostFeedBackBean {

    public String key;
    public String value;

    public PostFeedBackBean() {
    }

    public PostFeedBackBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
