package com.wellarix.smartpregnancy.entity.net;

/** A bound third-party account: thirdParty is "QQ", "WeiBo" or "WeChat". */
public class ThirdPartyBoundStateRequest {
    public String thirdParty;
    public String id;
}
