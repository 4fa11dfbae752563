package com.wellarix.smartpregnancy.entity.net;

/** Profile of the user; birthday is yyyyMMdd. */
public class UserInfoBean {
    public String nick_name;
    public String personal_image_url;
    public String gender;
    public String email;
    public String birthday;
    public String regDate;
    public String mobile_number;
}
