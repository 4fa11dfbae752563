package com.wellarix.smartpregnancy.entity.net;

import com.wellarix.smartpregnancy.entity.ApkUpdateInfo;

/** Reply of the app/firmware version calls. */
public class ApkUpdateRequest extends BaseResponsBean {
    public ApkUpdateInfo return_data;
}
