package com.wellarix.smartpregnancy.entity.net;

import java.io.Serializable;

/**
 * Common reply of the server: return_code ("0" = success) and return_message. Serializable as replies
 * such as AdvertBean are stored through ObjectCodec.
 */
public class BaseResponsBean implements Serializable {
    public String return_code;
    public String return_message;
}
