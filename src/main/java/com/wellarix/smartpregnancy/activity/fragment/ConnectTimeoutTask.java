package com.wellarix.smartpregnancy.activity.fragment;

/**
 * Posted by MeFragment.showConnecting: a connection that has not come up in time is shown as
 * failed.
 */
class ConnectTimeoutTask implements Runnable {

    private final MeFragment fragment;

    ConnectTimeoutTask(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showConnectFailed();
    }
}
