package com.wellarix.smartpregnancy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.wellarix.smartpregnancy.utils.AppActivityStack;

/**
 * Base of the activities that host support fragments (the home tabs, knowledge): the fragment
 * manager, a layout inflater and toasts, with the activity kept on the shared activity stack.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    public FragmentManager fragmentManager;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        inflater = LayoutInflater.from(this);
        AppActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
    }

    /** Safe to call from any thread: off the main thread the toast is posted to it. */
    public void showToast(final String msg) {
        BaseActivity.showToast(this, msg);
    }
}
