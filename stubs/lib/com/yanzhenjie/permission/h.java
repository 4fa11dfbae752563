/*
 * Stands in for the AndPermission library (com.yanzhenjie.permission), whose served releases need
 * AndroidX and do not carry the shortened names the app calls. h.a_2 is a plain follow-up action
 * with no data, e.g. "ask again" after the user has been sent to the settings.
 */
package com.yanzhenjie.permission;

public class h {

    public interface a_2 {
        void a();
    }
}
