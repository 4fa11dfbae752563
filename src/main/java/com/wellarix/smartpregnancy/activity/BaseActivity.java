package com.wellarix.smartpregnancy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.wellarix.smartpregnancy.utils.AppActivityStack;

/**
 * Base of the app's activities: registers the activity on the shared activity stack, and gives
 * subclasses the application, a layout inflater, the loading flag of their requests, toasts and
 * the usual ways to open the next screen.
 */
public class BaseActivity extends PermissionListenerActivity implements View.OnClickListener {

    public SmartPregnancyApplication app;
    protected LayoutInflater layoutInflater;
    /** True while a request of this screen is running, so a second tap does not start another. */
    protected boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SmartPregnancyApplication) getApplication();
        layoutInflater = LayoutInflater.from(this);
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
        showToast(this, msg);
    }

    /** The toast of showToast for any activity (BaseFragmentActivity has another superclass). */
    static void showToast(final Activity activity, final String msg) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToastById(int resId) {
        showToast(getString(resId));
    }

    public void startTargetActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void jumpTo(Intent intent) {
        startActivity(intent);
    }
}
