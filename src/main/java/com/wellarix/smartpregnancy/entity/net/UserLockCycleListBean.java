package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the user lock cycle list call. */
public class UserLockCycleListBean extends BaseResponsBean {
    private List<LockCycle> return_data;

    public List<LockCycle> getReturn_data() {
        return return_data;
    }

    public void setReturn_data(List<LockCycle> return_data) {
        this.return_data = return_data;
    }
}
