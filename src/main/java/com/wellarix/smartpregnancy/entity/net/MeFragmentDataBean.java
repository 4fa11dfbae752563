package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** All tips: health statuses and the per-period tips. */
public class MeFragmentDataBean {
    public List<HealthStatusBean> tips_symptom_data;
    public List<SubListBean> tips_period_data;
}
