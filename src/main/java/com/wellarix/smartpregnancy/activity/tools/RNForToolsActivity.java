/*
 * Hosts a React Native screen inside the app's title-bar activity. Callers use start or
 * startWithParams, which pack the bundle asset, JS module, component name and title into the
 * Intent. onCreate reads them back, builds a ReactInstanceManager with three packages and mounts
 * the component in a ReactRootView. System back presses and the title bar's left button both go
 * through handleBackPressed. It forwards to React only while reactBackHandled is set; otherwise it
 * closes the activity and removes it from AppActivityStack, where onCreate registered it.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.config.DebugConfig;
import com.wellarix.smartpregnancy.rnNativePackage.AppReactPackage;
import com.wellarix.smartpregnancy.rnNativePackage.NativeUtilsReactPackage;
import com.wellarix.smartpregnancy.utils.AppActivityStack;

/**
 *
 * rn module
 */
public class RNForToolsActivity extends BaseViewActivity implements DefaultHardwareBackBtnHandler {
    /**
     * False by default, so back closes the screen until setReactBackHandled(true) routes back
     * presses to React instead.
     */
    private boolean reactBackHandled = false;

    /**
     * Belongs to this instance. It is created in onCreate and destroyed in onDestroy.
     */
    private ReactInstanceManager reactInstanceManager;

    private ReactRootView reactRootView;
    private static final String KEY_BUNDLE_ASSET_NAME = "bundleAssetName";
    private static final String KEY_JS_MODULE_NAME = "jsModuleName";
    private static final String KEY_MODULE_NAME = "moduleName";
    private static final String KEY_TITLE_NAME = "titleName";
    private String moduleName;

    private void handleBackPressed() {
        if (reactBackHandled) {
            // React handles the press; if the JS side does not consume it, React calls
            // invokeDefaultOnBackPressed.
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
            AppActivityStack.getInstance().finishActivity(this);
        }
    }
    public static void start(Context context, String moduleName, String titleName) {
        // Uses the default asset "index.android.jsbundle" and the JS main module "index.android";
        // only the component name and title vary.
        startWithParams(context, "index.android.jsbundle", "index.android", moduleName, titleName);
    }

    public static void startWithParams(Context context, String bundleAssetName, String jsModuleName, String moduleName, String titleName) {
        Intent intent = new Intent(context, RNForToolsActivity.class);
        intent.putExtra(KEY_BUNDLE_ASSET_NAME, bundleAssetName);
        intent.putExtra(KEY_JS_MODULE_NAME, jsModuleName);
        intent.putExtra(KEY_MODULE_NAME, moduleName);
        intent.putExtra(KEY_TITLE_NAME, titleName);
        context.startActivity(intent);
    }

    public void setReactBackHandled(boolean reactBackHandled) {
        this.reactBackHandled = reactBackHandled;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the base class directly rather than handleBackPressed, so a press React passes
        // back does not return to React.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityStack.getInstance().addActivity(this);
        String bundleAssetName = (String) getIntent().getStringExtra(KEY_BUNDLE_ASSET_NAME);
        String jsModuleName = (String) getIntent().getStringExtra(KEY_JS_MODULE_NAME);
        moduleName = getIntent().getStringExtra(KEY_MODULE_NAME);
        String titleName = getIntent().getStringExtra(KEY_TITLE_NAME);
        setTitleText(titleName);
        reactRootView = new ReactRootView(this);

        // Developer support follows DebugConfig.DEBUG, and the instance starts in the RESUMED
        // state with this activity as current.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(app)
                .setBundleAssetName(bundleAssetName)
                .setJSMainModuleName(jsModuleName)
                .addPackage(new MainReactPackage())
                .addPackage(new AppReactPackage())
                .addPackage(new NativeUtilsReactPackage())
                .setUseDeveloperSupport(DebugConfig.DEBUG)
                .setCurrentActivity(this)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // moduleName must name a component registered by the JS bundle. No initial props are
        // passed.
        reactRootView.startReactApplication(reactInstanceManager, moduleName, null);
        addContentView(reactRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is unmounted before the manager it is attached to is told of host
        // destruction and destroyed.
        reactRootView.unmountReactApplication();
        reactInstanceManager.onHostDestroy(this);
        reactInstanceManager.destroy();
        reactRootView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onLeftClick() {
        handleBackPressed();
    }
}
