/*
 * Base class for screens that host fragments. Back pops the fragment back stack while more than
 * one entry remains, and otherwise finishes the top activity.
 */
package com.wellarix.smartpregnancy.activity;

import android.view.View;

import com.wellarix.smartpregnancy.activity.fragment.StreamingBaseFragment;
import com.wellarix.smartpregnancy.utils.AppActivityStack;

public abstract class StreamingBaseActivity extends BaseFragmentViewActivity implements View.OnClickListener {
    public void handleBack() {
        int i = getFragmentManager().getBackStackEntryCount();
        if (i > 1) {
            getFragmentManager().popBackStack();
        } else {
            AppActivityStack.getInstance().finishTopActivity();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void replaceFragment(StreamingBaseFragment f) {
        // Skips the swap only when this same instance is already registered under its class-name
        // tag. A new instance of the same class is still added and stacks another back entry.
        if (getFragmentManager().findFragmentByTag(f.getClass().getSimpleName()) != f) {
            getFragmentManager().beginTransaction().replace(getContainerId(), f, f.getClass().getSimpleName())
                    .addToBackStack(f.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getContainerId();
}
