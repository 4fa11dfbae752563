/*
 * Stands in for com.umeng.socialize.UMShareConfig of the Umeng social SDK (not served by any
 * Maven registry): options of UMShareAPI.
 */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean needAuthOnGetUserInfo = false;

    /** Whether fetching user info goes through authorisation each time. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }

    public boolean isNeedAuthOnGetUserInfo() {
        return needAuthOnGetUserInfo;
    }
}
