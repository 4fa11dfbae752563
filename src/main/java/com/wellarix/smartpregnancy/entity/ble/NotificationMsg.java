package com.wellarix.smartpregnancy.entity.ble;

/**
 * The texts of a device notification: icon, title, the ticker text and the content line.
 */
public class NotificationMsg {

    public int icon;
    public String title;
    public String tickerMsg;
    public String titleContent;
}
