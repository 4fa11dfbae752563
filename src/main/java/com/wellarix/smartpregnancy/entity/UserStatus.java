package com.wellarix.smartpregnancy.entity;

/**
 * The user's state picked from a wheel: the shown text and its position in the wheel.
 */
public class UserStatus {

    public int position;
    public String value;
}
