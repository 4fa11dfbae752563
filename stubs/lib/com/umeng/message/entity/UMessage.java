/* Stand-in for Umeng push's UMessage (see PushAgent): the custom field carries the page key. */
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
