package com.wellarix.smartpregnancy.entity.net;

import org.litepal.crud.LitePalSupport;

/**
 * A locked menstrual cycle (menses_date yyyyMMdd); stored with LitePal, is_commit 1 while not yet on
 * the server.
 */
public class LockCycle extends LitePalSupport {
    public long uid;
    public long menses_date;
    public int menses_cycle;
    public int menses_day;
    public int float_day;
    public int is_commit;
    public long stage;
}
