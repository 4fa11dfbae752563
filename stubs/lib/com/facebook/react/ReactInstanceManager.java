/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * ReactInstanceManager: holds the settings and the host activity; a back press goes straight to
 * the activity's default back handling, since no JavaScript can take it.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {

    private final Application application;
    private final String bundleAssetName;
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private Activity currentActivity;
    private LifecycleState lifecycleState;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        bundleAssetName = builder.bundleAssetName;
        jsMainModuleName = builder.jsMainModuleName;
        packages = Collections.unmodifiableList(new ArrayList<>(builder.packages));
        useDeveloperSupport = builder.useDeveloperSupport;
        currentActivity = builder.currentActivity;
        lifecycleState = builder.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public Application getApplication() {
        return application;
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public boolean getDevSupportEnabled() {
        return useDeveloperSupport;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void onBackPressed() {
        if (currentActivity instanceof DefaultHardwareBackBtnHandler) {
            ((DefaultHardwareBackBtnHandler) currentActivity).invokeDefaultOnBackPressed();
        } else if (currentActivity != null) {
            currentActivity.onBackPressed();
        }
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        if (activity == currentActivity) {
            lifecycleState = LifecycleState.BEFORE_RESUME;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }
}
