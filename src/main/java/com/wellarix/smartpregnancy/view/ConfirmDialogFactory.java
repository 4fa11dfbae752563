package com.wellarix.smartpregnancy.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * A yes/no question with the default button texts. It is DialogFactory's confirm dialog with a
 * shorter argument list (cancel listener first).
 */
public class ConfirmDialogFactory {

    public static Dialog showConfirmDialog(Activity activity, String message, View.OnClickListener cancel,
                                           View.OnClickListener ok) {
        return DialogFactory.showConfirmDialog(activity, "提示", message, "确定", "取消", ok, cancel);
    }
}
