/*
 * Stands in for com.umeng.socialize.media.UMImage of the Umeng social SDK (not served by any
 * Maven registry): an image to share, from a file or a drawable resource, with an optional
 * thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final Context context;
    private final File file;
    private final int resId;
    private UMImage thumb;

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.file = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumb() {
        return thumb;
    }

    public File asFile() {
        return file;
    }

    public int getResId() {
        return resId;
    }

    public Context getContext() {
        return context;
    }
}
