package com.wellarix.smartpregnancy.entity.net;

/** Reply of the login, register and find-password calls. */
public class LoginResBean extends BaseResponsBean {
    public LoginData return_data;
}
