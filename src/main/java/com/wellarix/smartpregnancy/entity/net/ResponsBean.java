package com.wellarix.smartpregnancy.entity.net;

/** Reply whose data is read only as raw JSON (device sync). */
public class ResponsBean extends BaseResponsBean {
    public Object return_data;
}
