package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the bound third-party accounts call. */
public class ThirdPartyBoundState extends BaseResponsBean {
    public List<ThirdPartyBoundStateRequest> return_data;
}
