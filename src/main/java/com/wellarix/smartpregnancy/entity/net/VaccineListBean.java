package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the vaccine list call. */
public class VaccineListBean extends BaseResponsBean {
    public List<VaccineTable> return_data;
}
