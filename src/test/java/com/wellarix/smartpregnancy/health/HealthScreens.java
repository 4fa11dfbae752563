package com.wellarix.smartpregnancy.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.calendar.HealthCalendar;
import com.wellarix.smartpregnancy.entity.net.UserInfoRequest;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the health screen tests do as the user, and the state a fresh app process starts from. */
final class HealthScreens {
    private HealthScreens() {
    }

    /**
     * Each test stands for a new app process: the app's in-memory caches of an earlier test in this JVM are dropped, the
     * way logout (SettingFragment) and HomeActivity.onDestroy drop them.
     */
    static void freshProcess() {
        CacheManager.releaseInstance();
        HealthCalendar.reset();
    }

    /** The account was registered days ago: its profile as UserSync stores it, with the registration date moved back. */
    static void registeredDaysAgo(Context context, String uid, int days) {
        List<BasicNameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        UserInfoRequest info = (UserInfoRequest) WellarixApi.getUserBasicByUid(params, progress -> { }, context);
        info.return_data.regDate = DateUtils3.addDaysToString(DateUtils3.getTodayString(), -days) + "080000";
        LoginPrefs.setUserInfo(info.return_data, context);
        HealthCalendar.reset();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the dialog on top shows. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(latestDialog().getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the button with that text in the dialog on top. */
    static void tapInDialog(String label) {
        for (TextView view : views(latestDialog().getWindow().getDecorView(), TextView.class)) {
            if (label.contentEquals(view.getText()) && view.isClickable()) {
                view.performClick();
                return;
            }
        }
        throw new IllegalStateException("no " + label + " in the dialog");
    }

    /** The wheels of the picker on top: whole degrees, then hundredths. */
    static List<NumberPicker> wheels() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return views(latestDialog().getWindow().getDecorView(), NumberPicker.class);
    }

    /** Turns a wheel by steps (negative: backwards), one notch at a time, as a scroll gesture or TalkBack does. */
    static void turn(NumberPicker wheel, int steps) {
        int action = steps > 0 ? AccessibilityNodeInfo.ACTION_SCROLL_FORWARD : AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
        for (int i = 0; i < Math.abs(steps); i++) {
            wheel.getAccessibilityNodeProvider().performAction(View.NO_ID, action, null);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            wheel.computeScroll();
        }
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
