package com.wellarix.smartpregnancy.entity;

import android.content.Context;

import com.wellarix.smartpregnancy.entity.net.LockCycle;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The locked menstrual cycles of the user, read once from the local store and shared, oldest
 * first (ascending menses_date). notifyList reloads them after a change; clearListAll empties the
 * copy, and the next getList reads the store again.
 */
public class GlobalLockList {

    private static GlobalLockList instance;

    private List<LockCycle> list;

    private GlobalLockList() {
    }

    public static synchronized GlobalLockList getInstans(Context context) {
        if (instance == null) {
            instance = new GlobalLockList();
        }
        return instance;
    }

    public static synchronized void releaseInstans() {
        instance = null;
    }

    public synchronized List<LockCycle> getList() {
        if (list == null) {
            list = load();
        }
        return list;
    }

    public synchronized void notifyList(Context context) {
        list = load();
    }

    public synchronized void clearListAll() {
        list = null;
    }

    private static List<LockCycle> load() {
        return new ArrayList<LockCycle>(LitePal.order("menses_date asc").find(LockCycle.class));
    }
}
