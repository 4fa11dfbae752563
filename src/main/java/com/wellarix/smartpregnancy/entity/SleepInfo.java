package com.wellarix.smartpregnancy.entity;

import java.io.Serializable;

/**
 * One sleep segment of a night: start s and end e (yyyyMMddHHmm), type t (0 shallow, 1 deep) and
 * length l in minutes. Stored as JSON inside SleepDB, so the short names are the stored keys.
 */
public class SleepInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String s;
    public String e;
    public int t;
    public int l;
}
