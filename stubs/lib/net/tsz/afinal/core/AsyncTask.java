/*
 * Stands in for afinal's net.tsz.afinal.core.AsyncTask (the afinal Android framework, not served
 * by any Maven registry), which is afinal's own copy of the platform AsyncTask. This one runs on
 * the platform class: doInBackground on a worker, onPostExecute on the main thread, execute().
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
