package com.wellarix.smartpregnancy.entity.calendarnotes;

/**
 * The discharge picked in the discharge dialog: colour and status (0-2), -1 while not chosen.
 */
public class UserWhitesDescription {

    public int mWhiteColor = -1;
    public int mWhiteStatus = -1;
}
