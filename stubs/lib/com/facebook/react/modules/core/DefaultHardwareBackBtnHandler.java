/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * DefaultHardwareBackBtnHandler: the activity's own back handling, used when JavaScript does not
 * take the back press.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
