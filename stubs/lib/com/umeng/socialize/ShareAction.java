/*
 * Stands in for com.umeng.socialize.ShareAction of the Umeng social SDK (not served by any Maven
 * registry). There is no platform SDK behind it: share() reports start and then the result to
 * the callback, on the main thread. A share without a platform or an image reports an error.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        final boolean complete = platform != null && image != null
                && (image.asFile() == null || image.asFile().exists());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(target);
                if (complete) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, new IllegalArgumentException("nothing to share"));
                }
            }
        });
    }
}
