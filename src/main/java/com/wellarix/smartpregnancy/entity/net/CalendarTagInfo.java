package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the calendar tag call. */
public class CalendarTagInfo extends BaseResponsBean {
    public List<CalendarTagItem> return_data;
}
