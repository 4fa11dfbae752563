package com.wellarix.smartpregnancy.entity.net;

/** One day's calendar notes as sent to and read from the server. */
public class CalenderRequest {
    public String uid;
    public String device_id;
    public String mense_state;
    public String same_room;
    public String white_color;
    public String white_status;
    public String create_date;
    public String ext;
}
