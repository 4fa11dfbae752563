package com.wellarix.smartpregnancy.tools;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellarix.smartpregnancy.AppTestSupport;
import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the tools-tab tests: the signed-in user's tools tab, rows of its lists, the texts shown. */
final class ToolsTab {

    private ToolsTab() {
    }

    /** Signs a new user in, starts the app and opens the tools tab; the host is left on HomeActivity. */
    static AppHost open(String mobile) {
        AppHost host = new AppHost(null);
        AppTestSupport.openTab(host, mobile, R.id.tv_discuz);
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
}
