/*
 * Stands in for React Native (com.facebook.react), which no Maven registry serves in a form this
 * build can use. There is no JavaScript engine behind it: it lets the hosting activity run and
 * shows which module it was asked to start.
 * ReactRootView: the view a React component would render into. Here it shows the name of the
 * module it was asked to start and the bundle it would load from the assets (or that the bundle
 * is missing).
 */
package com.facebook.react;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ReactRootView extends FrameLayout {

    private final TextView messageView;

    public ReactRootView(Context context) {
        this(context, null);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        String bundle = manager == null ? null : manager.getBundleAssetName();
        StringBuilder text = new StringBuilder();
        text.append("React Native 模块: ").append(moduleName);
        if (bundle != null) {
            text.append("\n").append(bundle);
            if (!assetExists(bundle)) {
                text.append(" (未找到)");
            }
        }
        messageView.setText(text);
    }

    public void unmountReactApplication() {
        messageView.setText(null);
    }

    private boolean assetExists(String name) {
        InputStream in = null;
        try {
            in = getContext().getAssets().open(name);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
