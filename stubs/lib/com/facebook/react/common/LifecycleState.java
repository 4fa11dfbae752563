/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * LifecycleState: where the host activity is in its lifecycle.
 */
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
