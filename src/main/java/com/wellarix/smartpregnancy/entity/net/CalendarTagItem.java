package com.wellarix.smartpregnancy.entity.net;

/** A calendar tag; tag_color is a color string for Color.parseColor. */
public class CalendarTagItem {
    public long id;
    public String tag_name;
    public String tag_color;
}
