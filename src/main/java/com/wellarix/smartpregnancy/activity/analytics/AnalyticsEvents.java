/*
 * Holds the event id strings for the app's analytics, one constant per tracked user action. They
 * are grouped by screen: search, knowledge, knowledge detail, settings, cycle change, device
 * detail, bottom navigator, main, BBT, calendar and record. Each value has the form Screen_Action.
 * Callers use the constants rather than literals, so every id is spelled in one place.
 */
package com.wellarix.smartpregnancy.activity.analytics;

/**
 * A Java name can be changed freely because callers refer to the constant. Changing a string,
 * however, changes the event id itself.
 */
public class AnalyticsEvents
{
    // search page events

    public static final String SEARCH_INPUT_CLICK = "Search_InputClick";
    /**
     * The search group covers taps on the input, a label, an article result and the find-doctor
     * entry.
     */
    public static final String SEARCH_LABEL_CLICK = "Search_LabelClick";
    public static final String SEARCH_ARTICLE_CLICK = "Search_ArticleClick";
    public static final String SEARCH_FIND_DOCTOR_CLICK = "Search_FindDoctorClick";
    
    // knowledge page events

    public static final String KNOWLEDGE_CHANGE_MODE_PAGES = "Knowledge_ChangeModePages";
    /**
     * Unlike the other knowledge event, KNOWLEDGE_CHANGE_MODE_PAGES ends in Pages rather than
     * Click.
     */
    public static final String KNOWLEDGE_ADD_MODE_CLICK = "Knowledge_AddModeClick";
    
    // knowledge detail page events

    public static final String KNOWLEDGE_DETAIL_COLLECTION_CLICK = "KnowledgeDetail_CollectionClick";
    public static final String KNOWLEDGE_DETAIL_SHARE_CLICK = "KnowledgeDetail_ShareClick";
    
    // setting page events

    public static final String SETTING_ACCOUNT_INFO_CLICK = "Setting_AccountInfoClick";
    /**
     * The settings constants follow the rows of that page, from account info through to exiting
     * the account.
     */
    public static final String SETTING_MY_COLLECTION_CLICK = "Setting_MyCollectionClick";
    public static final String SETTING_MY_DEVICE_CLICK = "Setting_MyDeviceClick";
    public static final String SETTING_CHANGE_CYCLE_CLICK = "Setting_ChangeCycleClick";
    public static final String SETTING_CHANGE_LABEL_CLICK = "Setting_ChangeLabelClick";
    public static final String SETTING_CLEAR_CACHE_CLICK = "Setting_ClearCacheClick";
    public static final String SETTING_ABOUT_US_CLICK = "Setting_AboutUsClick";
    public static final String SETTING_FEEDBACK_CLICK = "Setting_FeedbackClick";
    public static final String SETTING_EXIT_ACCOUNT_CLICK = "Setting_ExitAccountClick";
    
    // change cycle view events

    public static final String CHANGE_CYCLE_OK_CLICK = "ChangeCycle_OKClick";
    
    // my device detail events
    public static final String DEVICE_SYNC_BY_HAND_CLICK = "Device_SyncByHandClick";
    /**
     * Device detail events cover manual sync, unbinding and help.
     */
    public static final String DEVICE_REMOVE_BIND_CLICK = "Device_RemoveBindClick";
    public static final String DEVICE_HELP_CLICK = "Device_HelpClick";

    // bottom navigator events
    public static final String BOTTOM_GROUP_CLICK = "Bottom_GroupClick";
    /**
     * There is one bottom-navigator event per tab: group, main and setting.
     */
    public static final String BOTTOM_MAIN_CLICK = "Bottom_MainClick";
    public static final String BOTTOM_SETTING_CLICK = "Bottom_SettingClick";

    // main page events
    public static final String MAIN_CHANGE_DATE_PAGES = "Main_ChangeDatePages";
    /**
     * Main-page ids mix gestures (date paging, calendar pull-down) with taps on its cards and
     * entries.
     */
    public static final String MAIN_CALENDAR_PULL_DOWN = "Main_CalendarPullDown";
    public static final String MAIN_CALENDAR_CLICK = "Main_CalendarClick";
    public static final String MAIN_REAL_TIME_TEMPERATURE_CLICK = "Main_RealTimeTemperatureClick";
    public static final String MAIN_BACK_TODAY_CLICK = "Main_BackTodayClick";
    public static final String MAIN_RECORD_CLICK = "Main_RecordClick";
    public static final String MAIN_BBT_CLICK = "Main_BBTClick";
    public static final String MAIN_SLEEP_QUALITY_CLICK = "Main_SleepQualityClick";
    public static final String MAIN_HEALTH_INDEX_CLICK = "Main_HealthIndexClick";
    public static final String MAIN_SEARCH_CLICK = "Main_SearchClick";
    public static final String MAIN_FIND_DOCTOR_CLICK = "Main_FindDoctorClick";
    public static final String MAIN_KNOWLEDGE_CLICK = "Main_KnowledgeClick";

    // bbt page events
    public static final String BBT_ADD_OR_MODIFY_CLICK = "BBT_AddOrModifyClick";
    /**
     * BBT events cover adding or editing a temperature and opening the history.
     */
    public static final String BBT_HISTORY_TEMPERATURE_CLICK = "BBT_HistoryTemperatureClick";

    // calendar page events
    public static final String CALENDAR_GO_PAST_PAGES = "Calendar_GoPastPages";
    /**
     * Calendar paging is tracked separately for going back to the past and forward into the
     * future.
     */
    public static final String CALENDAR_GO_FUTURE_PAGES = "Calendar_GoFuturePages";
    public static final String CALENDAR_BACK_TODAY_CLICK = "Calendar_BackTodayClick";
    /**
     * This value is spelled with a lowercase "menstruation", and the string is the id exactly as
     * written.
     */
    public static final String CALENDAR_MENSTRUATION_CLICK = "Calendar_menstruationClick";
    public static final String CALENDAR_SAME_ROOM_CLICK = "Calendar_SameRoomClick";
    public static final String CALENDAR_WHITE_CLICK = "Calendar_WhiteClick";
    
    // record page events
    public static final String RECORD_SAVE_CLICK = "Record_SaveClick";
}
