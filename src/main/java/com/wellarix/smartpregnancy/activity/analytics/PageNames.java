/*
 * Holds page name strings for analytics screens. Page timing calls take a name like these, as the
 * onPageStart and onPageEnd calls in FindPassWordActivity do with their own literal.
 */
package com.wellarix.smartpregnancy.activity.analytics;

public class PageNames
{
    public static final String SLEEP_STATE_PAGE = "sleep_state_page";
    public static final String HEALTH_STATE_PAGE = "health_state_page";
    public static final String MY_DEVICE_PAGE = "my_device_page";
    public static final String USER_CYCLE_PAGE = "user_cycle_page";
    public static final String BBT_ANALYSE_PAGE="bbt_analyse_page";
    public static final String CALENDAR_PAGE = "calendar_page";
}
