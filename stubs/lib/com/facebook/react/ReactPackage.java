/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * ReactPackage: a set of native modules and views handed to the instance manager.
 */
package com.facebook.react;

public interface ReactPackage {
}
