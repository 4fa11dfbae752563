/*
 * Holds the about page URL carried in KnowAboutWellarixUrl's return_data.
 */
package com.wellarix.smartpregnancy.entity.net;

public class KnowAboutWellarixUrlBean {
    public String about_wellarix_url;
}
