package com.wellarix.smartpregnancy.rnNativePackage;

import com.facebook.react.ReactPackage;

/**
 * The native helper package handed to the React Native tool screens next to AppReactPackage. It
 * registers no modules or views of its own.
 */
public class NativeUtilsReactPackage implements ReactPackage {
}
