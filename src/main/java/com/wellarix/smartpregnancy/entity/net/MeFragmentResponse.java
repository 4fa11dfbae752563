package com.wellarix.smartpregnancy.entity.net;

/** Reply of the all-tips call. */
public class MeFragmentResponse extends BaseResponsBean {
    public MeFragmentDataBean return_data;
}
