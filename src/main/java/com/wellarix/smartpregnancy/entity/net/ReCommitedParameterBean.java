package com.wellarix.smartpregnancy.entity.net;

/** One parameter of a kept request. */
public class ReCommitedParameterBean {
    public String key;
    public String value;
}
