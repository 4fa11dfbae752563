/*
 * Holds a date string and the list of cycles grouped under it; both fields are public and set
 * directly or by the constructor.
 */
package com.wellarix.smartpregnancy.cycle;

import com.wellarix.smartpregnancy.entity.CycleInfo;

import java.util.List;

public class CycleGroup {
    public String cycleDate;
    /**
     * 包含的周期列表
     */
    public List<CycleInfo> cycleList;


    public CycleGroup(String date, List<CycleInfo> list) {
        cycleDate = date;
        cycleList = list;
    }

    public CycleGroup() {
        super();
    }

}
