package com.wellarix.smartpregnancy.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. One toast is reused, so quick repeated messages replace each other instead of
 * queueing up.
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
