package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the user day temperature call. */
public class UserBBTResponse extends BaseResponsBean {
    public List<BBT2ServerInfo> return_data;
}
