package com.wellarix.smartpregnancy.health;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.ovulation.BbtResult;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.wellarix.smartpregnancy.AppTestSupport.views;

/** What the health screen tests do as the user: tap a day's row, turn the BBT picker's wheels; a synced day's BBT. */
final class HealthScreens {
    private HealthScreens() {
    }

    /** A day's BBT as the thermometer sync stores it. */
    static void storeSyncedBbt(Context context, String day, float bbt) {
        BbtResult synced = new BbtResult();
        synced.date = day;
        synced.bbt = bbt;
        synced.method = "1";
        synced.valid = true;
        TemperatureDao.getInstance(context).saveTemperature(synced);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The wheels of the picker on top: whole degrees, then hundredths. */
    static List<NumberPicker> wheels() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return views(dialog, NumberPicker.class);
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
}
