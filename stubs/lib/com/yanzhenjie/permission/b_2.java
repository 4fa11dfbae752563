/*
 * Stands in for the AndPermission library (com.yanzhenjie.permission), whose served releases need
 * AndroidX and do not carry the shortened names the app calls. b_2 is its entry point
 * (AndPermission): checks and runtime requests done with Android's own permission API. A request
 * adds a small headless fragment to the activity, which asks the system and hands the result to
 * the granted and denied actions on the main thread.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class b_2 {

    private b_2() {
    }

    /** Whether every permission of every group is granted. */
    public static boolean o(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!n(context, group)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every one of these permissions is granted. */
    public static boolean n(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether some of these denied permissions were denied for good ("don't ask again"), so only
     * the settings screen can grant them.
     */
    public static boolean f(Context context, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < 23 || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** Starts a request from this activity. */
    public static Options v(Activity activity) {
        return new Options(activity);
    }

    public static class Options {

        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        /** A runtime permission request. */
        public Request e() {
            return new Request(activity);
        }
    }

    public static class Request {

        private final Activity activity;
        private final Set<String> permissions = new LinkedHashSet<>();
        private a_2<List<String>> onGranted;
        private a_2<List<String>> onDenied;

        Request(Activity activity) {
            this.activity = activity;
        }

        /** The permissions to ask for. */
        public Request c(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        /** The permission groups to ask for. */
        public Request d(String[]... groups) {
            for (String[] group : groups) {
                permissions.addAll(Arrays.asList(group));
            }
            return this;
        }

        /** Called with all the permissions when every one is granted. */
        public Request a(a_2<List<String>> onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        /** Called with the refused permissions when any is refused. */
        public Request c(a_2<List<String>> onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        public void start() {
            final List<String> asked = new ArrayList<>(permissions);
            List<String> missing = new ArrayList<>();
            for (String permission : asked) {
                if (!n(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onGranted != null) {
                            onGranted.a(asked);
                        }
                    }
                });
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.request = this;
            fragment.asked = asked;
            fragment.missing = missing.toArray(new String[0]);
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        }

        void deliver(List<String> asked, List<String> denied) {
            if (denied.isEmpty()) {
                if (onGranted != null) {
                    onGranted.a(asked);
                }
            } else if (onDenied != null) {
                onDenied.a(denied);
            }
        }
    }

    /**
     * Asks the system for the missing permissions and removes itself once answered.
     */
    public static class RequestFragment extends Fragment {

        static final String TAG = "com.yanzhenjie.permission.request";
        private static final int REQUEST_CODE = 0x5a1;

        Request request;
        List<String> asked;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Recreated by the system without its request: nothing left to do.
                remove();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (String permission : asked) {
                if (getActivity() == null || !n(getActivity(), permission)) {
                    denied.add(permission);
                }
            }
            Request done = request;
            request = null;
            remove();
            if (done != null) {
                done.deliver(asked, denied);
            }
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
