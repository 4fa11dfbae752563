/*
 * Stands in for the AndPermission library (com.yanzhenjie.permission), whose served releases need
 * AndroidX and do not carry the shortened names the app calls. e.a_2 holds the permission groups
 * (AndPermission's Permission.Group) the app asks for.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public class e {

    public static final class a_2 {

        /** Camera. */
        public static final String[] b = {Manifest.permission.CAMERA};

        /** Location (needed for a Bluetooth LE scan). */
        public static final String[] d = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        /** External storage. */
        public static final String[] i = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        private a_2() {
        }
    }
}
