package com.wellarix.smartpregnancy.entity;

/**
 * The logged-in account as kept in LoginPrefs: user id, user name, password, login type ("local"
 * or the third-party platform), the third-party token, and whether the user is logged in.
 */
public class UserLoginInfo {

    public String id;
    public String userName;
    public String passWord;
    public String loginType;
    public String authToken;
    public boolean isLogin;
}
