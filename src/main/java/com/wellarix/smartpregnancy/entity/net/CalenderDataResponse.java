package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the user calendar call. */
public class CalenderDataResponse extends BaseResponsBean {
    public List<CalenderRequest> return_data;
}
