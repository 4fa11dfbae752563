/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * ReactInstanceManagerBuilder: collects the settings of a ReactInstanceManager. The application,
 * main module, packages, developer support and lifecycle state only matter to a JavaScript
 * engine, so they are taken and not kept.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

public class ReactInstanceManagerBuilder {

    String bundleAssetName;
    Activity currentActivity;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        return this;
    }

    /** The JavaScript bundle in the app's assets. */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        return this;
    }

    public ReactInstanceManager build() {
        return new ReactInstanceManager(this);
    }
}
