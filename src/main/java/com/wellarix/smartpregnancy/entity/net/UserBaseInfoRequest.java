package com.wellarix.smartpregnancy.entity.net;

/** Reply of the user last custom call. */
public class UserBaseInfoRequest extends BaseResponsBean {
    public UserBaseInfoBean return_data;
}
