package com.wellarix.smartpregnancy.entity.net;

/** Reply of the about-Wellarix URL call. */
public class KnowAboutWellarixUrl extends BaseResponsBean {
    public KnowAboutWellarixUrlBean return_data;
}
