/*
 * Stands in for com.umeng.socialize.media.UMImage of the Umeng social SDK (not served by any
 * Maven registry): an image to share, from a file or a drawable resource. A thumbnail is taken;
 * with no platform behind the stand-in nothing shows it.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context, int resId) {
        this.file = null;
    }

    public void setThumb(UMImage thumb) {
    }

    public File asFile() {
        return file;
    }
}
