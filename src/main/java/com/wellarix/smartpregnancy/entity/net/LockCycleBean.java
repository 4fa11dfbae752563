package com.wellarix.smartpregnancy.entity.net;

/** Reply of the edit lock cycle call. */
public class LockCycleBean extends BaseResponsBean {
    public LockCycle return_data;
}
