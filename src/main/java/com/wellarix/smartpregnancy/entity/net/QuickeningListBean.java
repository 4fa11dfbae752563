/*
 * Wraps the fetal movement list as return_data, one FetalMoveBean per record. The getter returns
 * the stored list, not a copy.
 */
package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the fetal movement list call. */
public class QuickeningListBean extends BaseResponsBean {
    private List<FetalMoveBean> return_data;

    public List<FetalMoveBean> getReturn_data() {
        return return_data;
    }

    public void setReturn_data(List<FetalMoveBean> return_data) {
        this.return_data = return_data;
    }
}
