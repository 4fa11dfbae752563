package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the custom message call (announcements and recommendations). */
public class CustomMessageInfo extends BaseResponsBean {
    public List<CustomMessageInfoBean> return_data;
}
