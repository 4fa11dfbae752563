/*
 * Wraps a single FetusGrowthBean as return_data beside the common return_code and return_message.
 * return_data stays null until set.
 */
package com.wellarix.smartpregnancy.entity.net;

/** Reply of the fetus growth call. */
public class FetusGrowthListBean extends BaseResponsBean {
    private FetusGrowthBean return_data;

    public FetusGrowthBean getReturn_data() {
        return return_data;
    }

    public void setReturn_data(FetusGrowthBean return_data) {
        this.return_data = return_data;
    }
}
