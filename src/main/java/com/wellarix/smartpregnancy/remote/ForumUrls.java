package com.wellarix.smartpregnancy.remote;

import com.wellarix.smartpregnancy.network.WellarixApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the community forum pages shown in DiscuzFragment's WebView, on the same server
 * base as {@link WellarixApi}.
 */
public class ForumUrls {

    /** The forum page that logs the user in with the app account and opens the forum. */
    public static String buildLoginUrl() {
        return WellarixApi.getBaseUrl() + "/forum/login";
    }

    /** The form that is posted to the login page, so that the account stays out of the address. */
    public static byte[] buildLoginForm(String userName, String passWord) {
        try {
            return ("user_name=" + encode(userName) + "&pass_word=" + encode(passWord)).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
