package com.wellarix.smartpregnancy.tools;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellarix.smartpregnancy.AppTestSupport;
import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.host.AppHost;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the tools-tab tests: the signed-in user's tools tab, rows of its lists, dialog buttons. */
final class ToolsTab {

    private ToolsTab() {
    }

    /** A new user signed in, as the app finds it when it starts. */
    static UserLoginInfo signIn(String mobile) {
        UserLoginInfo user = AppTestSupport.signIn(mobile);
        // a new process: the uid an earlier test's user left in ResourceUtils' cache is gone
        ResourceUtils.reset();
        return user;
    }

    /** Signs a new user in, starts the app and opens the tools tab; the host is left on HomeActivity. */
    static AppHost open(String mobile) {
        signIn(mobile);
        AppHost host = new AppHost(null);
        host.launch();
        host.click(R.id.tv_discuz);
        return host;
    }

    /** Taps the tools grid entry at that adapter position and follows the app. */
    static Activity tap(AppHost host, int position) {
        row((RecyclerView) host.current().findViewById(R.id.recycler_view), position).performClick();
        return host.settle();
    }

    /** The view of a list row, scrolled into view as the user would. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new IllegalStateException("row " + position + " of " + list.getAdapter().getItemCount() + " not shown");
        }
        return holder.itemView;
    }

    /** The texts a screen shows, each on a line of its own. */
    static String shown(Activity activity) {
        return String.join("\n", AppHost.texts(activity.getWindow().getDecorView())) + "\n";
    }

    /** The button with that text in a dialog. */
    static Button button(Dialog dialog, String text) {
        Button found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) {
            throw new IllegalStateException("no button " + text);
        }
        return found;
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
