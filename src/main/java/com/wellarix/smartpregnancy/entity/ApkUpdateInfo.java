package com.wellarix.smartpregnancy.entity;

import java.io.Serializable;

/**
 * A newer app or firmware version offered by the server: its version name (a number such as
 * "1.2"), the download address and the release notes. Carried to UpdateService in an Intent.
 */
public class ApkUpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String version_name;
    public String version_url;
    public String version_info;
}
