package com.wellarix.smartpregnancy.activity.fragment;

import android.view.View;

/**
 * "关闭" of MeFragment's real-time dialog: stops reading the temperature and closes the dialog.
 */
class IgnoreClickListener implements View.OnClickListener {

    private final MeFragment fragment;

    IgnoreClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelPending();
        if (fragment.rtdDialog != null && fragment.rtdDialog.isShowing()) {
            fragment.rtdDialog.dismiss();
        }
    }
}
