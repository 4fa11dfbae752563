package com.wellarix.smartpregnancy.entity.net;

/** Reply of the home health calendar call. */
public class CalendarHealthyBean extends BaseResponsBean {
    public CalendarHealthy return_data;
}
