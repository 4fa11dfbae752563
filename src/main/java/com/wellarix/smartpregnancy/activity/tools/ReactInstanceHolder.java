/*
 * Holds one process-wide ReactInstanceManager and builds it lazily. The first call to
 * getReactInstanceManager builds it from the given bundle asset, main module name and activity,
 * and registers three React packages. Every later call returns that same manager and ignores its
 * arguments.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.wellarix.smartpregnancy.config.DebugConfig;
import com.wellarix.smartpregnancy.rnNativePackage.AppReactPackage;
import com.wellarix.smartpregnancy.rnNativePackage.NativeUtilsReactPackage;

public class ReactInstanceHolder {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ReactInstanceHolder instance = new ReactInstanceHolder();
    private ReactInstanceManager reactInstanceManager;

    private ReactInstanceHolder() {
    }

    private void buildInstanceManager(Application application, String jsbundleFileName, final String jsModuleName, Activity activity) {
        // Developer support follows DebugConfig.DEBUG. The manager starts in the RESUMED lifecycle
        // state instead of waiting for a resume event.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .setBundleAssetName(jsbundleFileName)
                .setJSMainModuleName(jsModuleName)
                .addPackage(new MainReactPackage())
                .addPackage(new AppReactPackage())
                .addPackage(new NativeUtilsReactPackage())
                .setCurrentActivity(activity)
                .setUseDeveloperSupport(DebugConfig.DEBUG)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
    }

    public static ReactInstanceHolder getInstance() {
        return instance;
    }

    /**
     * The arguments only take effect when no manager exists yet. After the first build they have
     * no effect.
     */
    public ReactInstanceManager getReactInstanceManager(Application application, String jsbundleFileName, final String jsModuleName, Activity activity) {
        if (reactInstanceManager == null) {
            buildInstanceManager(application, jsbundleFileName, jsModuleName, activity);
        }
        return reactInstanceManager;
    }
}
