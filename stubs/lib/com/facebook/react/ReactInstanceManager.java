/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * ReactInstanceManager: holds the bundle and the host activity; a back press goes straight to
 * the activity's default back handling, since no JavaScript can take it.
 */
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactInstanceManager {

    private final String bundleAssetName;
    private Activity currentActivity;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        bundleAssetName = builder.bundleAssetName;
        currentActivity = builder.currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public void onBackPressed() {
        if (currentActivity instanceof DefaultHardwareBackBtnHandler) {
            ((DefaultHardwareBackBtnHandler) currentActivity).invokeDefaultOnBackPressed();
        } else if (currentActivity != null) {
            currentActivity.onBackPressed();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    public void destroy() {
        currentActivity = null;
    }
}
