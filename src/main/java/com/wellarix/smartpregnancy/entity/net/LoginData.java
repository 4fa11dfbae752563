/*
 * Holds the user id returned as LoginResBean's return_data, kept as text.
 */
package com.wellarix.smartpregnancy.entity.net;

public class LoginData {
    public String uid;
}
