package com.wellarix.smartpregnancy.entity.net;

/** Reply of the third-party login call. */
public class ThirdLoginResBean extends BaseResponsBean {
    public ThirdLoginData return_data;
}
