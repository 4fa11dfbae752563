package com.wellarix.smartpregnancy.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListResBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.pulltorefresh.library.PullToRefreshListView;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.wellarix.smartpregnancy.AppTestSupport.views;

/** What the knowledge tests do as the user (touch, tap) and ask the server, shared by them. */
final class KnowledgeFlows {

    private KnowledgeFlows() {
    }

    /** Starts a screen as the app does (startActivity with its class). */
    static Intent screen(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The tab titles of KnowledgeActivity, in order. */
    static List<String> tabs(Activity knowledge) {
        List<String> titles = new ArrayList<>();
        for (TextView tab : views(knowledge.findViewById(R.id.knowledge_indicator), TextView.class)) {
            titles.add(tab.getText().toString());
        }
        return titles;
    }

    /** The list of one category page (the page whose articles are of that category). */
    static PullToRefreshListView page(Activity knowledge, String classId) {
        for (PullToRefreshListView list : views(knowledge.findViewById(R.id.pager), PullToRefreshListView.class)) {
            List<KnowledgeListDateBean> rows = rows(list.getRefreshableView());
            if (!rows.isEmpty() && classId.equals(rows.get(0).class_id)) {
                return list;
            }
        }
        throw new AssertionError("no page of category " + classId);
    }

    static List<KnowledgeListDateBean> rows(AdapterView<?> list) {
        List<KnowledgeListDateBean> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof KnowledgeListDateBean) {
                    rows.add((KnowledgeListDateBean) item);
                }
            }
        }
        return rows;
    }

    static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (KnowledgeListDateBean row : rows(list)) {
            titles.add(row.title);
        }
        return titles;
    }

    /** A finger pulls the list down from its top beyond the header and lets go. */
    static void pullDown(PullToRefreshListView view) {
        long time = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 10, time);
        for (int y = 40; y <= 400; y += 30) {
            time += 20;
            touch(view, MotionEvent.ACTION_MOVE, y, time);
        }
        touch(view, MotionEvent.ACTION_UP, 400, time + 20);
    }

    /** A finger drags the list up (slowly, no fling) until its last row is in view. */
    static void scrollToEnd(ListView list) {
        for (int drag = 0; drag < 20 && list.getLastVisiblePosition() < list.getCount() - 1; drag++) {
            int bottom = list.getHeight() - 10;
            long time = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, bottom, time);
            for (int y = bottom - 20; y > 10; y -= 20) {
                time += 20;
                touch(list, MotionEvent.ACTION_MOVE, y, time);
            }
            for (int still = 0; still < 5; still++) {
                time += 100;
                touch(list, MotionEvent.ACTION_MOVE, 10, time);
            }
            touch(list, MotionEvent.ACTION_UP, 10, time + 10);
        }
    }

    /** Taps the row at that position of a list or grid. */
    static void tap(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Clicks the view showing exactly this text under root. */
    static void clickText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.equals(view.getText().toString()) && view.getVisibility() == View.VISIBLE) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }

    /** The ids of the articles the server holds in the user's collection. */
    static List<String> serverCollection(String uid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", uid));
        KnowledgeListResBean reply = (KnowledgeListResBean) WellarixApi.getKnowledgeCt(params,
                RuntimeEnvironment.getApplication());
        List<String> ids = new ArrayList<>();
        for (KnowledgeListDateBean article : reply.return_data) {
            ids.add(article.id);
        }
        return ids;
    }

    /** The user collects (add) or drops articles on another phone: the same call KnowledgeListSync makes. */
    static void collectElsewhere(String uid, String kids, boolean add) {
        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("kids", kids));
        WellarixApi.submitAndLogUrl(add ? "https://app.example/api/knowledge/knowledge_create_ct"
                : "https://app.example/api/knowledge/knowledge_delete_ct", params, RuntimeEnvironment.getApplication());
    }

    private static void touch(View view, int action, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
