/*
 * Stands in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal Android framework, not
 * served by any Maven registry): the callbacks of a FinalHttp request, all called on the main
 * thread. Progress (onLoading) is reported unless turned off with progress(false, ...).
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    private boolean progress = true;
    private int rate = 1000;

    /**
     * Whether onLoading is called, and at most how often (ms).
     */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    public boolean isProgress() {
        return progress;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    /**
     * count is the total size in bytes (-1 when the server does not say), current what has
     * arrived so far.
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
