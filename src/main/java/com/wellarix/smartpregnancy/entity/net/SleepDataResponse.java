package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the user sleep call. */
public class SleepDataResponse extends BaseResponsBean {
    public List<SleepDataBean> return_data;
}
