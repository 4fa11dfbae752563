package com.wellarix.smartpregnancy.config;

/**
 * Build-time debug switches. DEBUG turns on developer support where it is read (the React Native
 * tool screens); it is off for a release build.
 */
public class DebugConfig {

    public static final boolean DEBUG = false;
}
