/*
 * Base for fragments hosted by HomeActivity. It keeps the host from onAttach and gives subclasses
 * helpers for toasts and for starting activities, plus an empty click handler for them to
 * override.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.wellarix.smartpregnancy.activity.HomeActivity;

public class HomeBaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until onAttach. Every helper below needs it set.
     */
    public HomeActivity activity;

    /**
     * 显示Toast
     */
    public void showToast(String msg) {
        // Uses the long duration.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 启动一个Intent
     *
     * @param intent intent
     */
    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityOfClass(Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a HomeActivity makes this cast throw ClassCastException.
        activity = (HomeActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
