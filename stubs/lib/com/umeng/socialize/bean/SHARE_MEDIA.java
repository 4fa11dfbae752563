/*
 * Stands in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social SDK (not served by any
 * Maven registry): the platforms the app logs in with or shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"),
    QQ("com.tencent.mobileqq", "QQ"),
    SINA("com.sina.weibo", "新浪微博");

    private final String packageName;
    private final String displayName;

    SHARE_MEDIA(String packageName, String displayName) {
        this.packageName = packageName;
        this.displayName = displayName;
    }

    /** The package of the platform's own app. */
    public String getPackageName() {
        return packageName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
