package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the user health list call. */
public class UserHealthListBean extends BaseResponsBean {
    public List<UserHealthBean.Data> return_data;
}
