package com.wellarix.smartpregnancy.entity.net;

/** Reply of the user basic info call. */
public class UserInfoRequest extends BaseResponsBean {
    public UserInfoBean return_data;
}
