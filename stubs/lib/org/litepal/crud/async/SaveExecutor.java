// Stands in for LitePal (org.litepal:core, not served by any registry): runs a pending save on a
// worker thread once listen() is called, then reports the result on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

public class SaveExecutor {

    private final Callable<Boolean> task;

    public SaveExecutor(Callable<Boolean> task) {
        this.task = task;
    }

    public void listen(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = task.call();
                } catch (Exception e) {
                    success = false;
                }
                if (callback != null) {
                    final boolean result = success;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(result);
                        }
                    });
                }
            }
        }).start();
    }
}
