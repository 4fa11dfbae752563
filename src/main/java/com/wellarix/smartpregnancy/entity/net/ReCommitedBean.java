package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** A failed request kept for sending again. */
public class ReCommitedBean {
    public String url;
    public String key;
    public List<ReCommitedParameterBean> parameters;
}
