package com.wellarix.smartpregnancy.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.wellarix.smartpregnancy.activity.BaseFragmentActivity;

/**
 * Base of MeFragment, the former home page. Its host is a home activity with a tab badge, a
 * device dialog and tips (Host); the helpers open the next screens.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** The home activity a BaseFragment page is shown in. */
    public abstract static class Host extends BaseFragmentActivity {
        /** Count of unread items shown on the home tab. */
        public TextView badgeText;

        /** Tells the user the thermometer is not bound and how to bind it. */
        public abstract void showDeviceDialog();

        public abstract void showTip(String tip);
    }

    public Host activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Host) context;
    }

    public void openActivity(Class<?> cls) {
        openActivity(new Intent(activity, cls));
    }

    public void openActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
