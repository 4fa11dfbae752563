package com.wellarix.smartpregnancy.entity.net;

import java.io.Serializable;

/** The third-party account being logged in; passed between screens in a Bundle. */
public class ThirdLoginUserInfo implements Serializable {
    public String loginType;
    public String tokenValue;
    public String nickName;
    public String imgUrl;
    public String Uid;
}
