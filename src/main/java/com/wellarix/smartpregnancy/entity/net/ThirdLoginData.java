package com.wellarix.smartpregnancy.entity.net;

/** isexist tells whether the third-party account is bound to a user. */
public class ThirdLoginData {
    public String isexist;
    public String uid;
}
