package com.wellarix.smartpregnancy.activity.fragment;

import android.view.View;

/**
 * "刷新" of MeFragment's real-time dialog: starts reading the temperature again.
 */
class RefreshClickListener implements View.OnClickListener {

    private final MeFragment fragment;

    RefreshClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelPending();
        fragment.rtdStatusText.setVisibility(View.GONE);
        fragment.startPending();
    }
}
