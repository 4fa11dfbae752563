package com.wellarix.smartpregnancy.rnNativePackage;

import com.facebook.react.ReactPackage;

/**
 * The app's own native package for the React Native tool screens (RNForToolsActivity). It
 * registers no modules or views of its own.
 */
public class AppReactPackage implements ReactPackage {
}
