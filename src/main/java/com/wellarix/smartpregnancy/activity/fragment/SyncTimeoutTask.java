package com.wellarix.smartpregnancy.activity.fragment;

/**
 * Posted by MeFragment.showSyncing: a sync that has not ended in time is shown as failed.
 */
class SyncTimeoutTask implements Runnable {

    private final MeFragment fragment;

    SyncTimeoutTask(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showSyncFailed();
    }
}
