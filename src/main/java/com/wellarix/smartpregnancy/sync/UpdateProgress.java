/*
 * Plain data holder for a float progress, an int code and a message.
 */
package com.wellarix.smartpregnancy.sync;

public class UpdateProgress {
    public float progress;
    public int code;
    public String message;
}
