/*
 * Stands in for afinal's net.tsz.afinal.FinalHttp (the afinal Android framework, not served by any
 * Maven registry). Only the file download the app uses: a plain HttpURLConnection GET written to
 * a file on a background thread, with AjaxCallBack's callbacks delivered on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts a new thread for each download and posts the later callbacks through a Handler on the
 * main looper; download returns nothing here, unlike afinal's, which returns a handler that can
 * stop the transfer.
 */
public class FinalHttp {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into the file target (replacing it). onStart comes first; onLoading(total,
     * current) follows as data arrives, at most every rate ms; then onSuccess(file) or
     * onFailure(error, message).
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        if (callBack != null) {
            callBack.onStart();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, target, callBack);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(file);
                            }
                        }
                    });
                } catch (final Throwable t) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onFailure(t, t.getMessage());
                            }
                        }
                    });
                }
            }
        }, "FinalHttp-download");
        worker.start();
    }

    private File fetch(String url, String target, final AjaxCallBack<File> callBack) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            final long total = connection.getContentLength();
            File file = new File(target);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            long current = 0;
            long lastReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = System.currentTimeMillis();
                if (callBack != null && callBack.isProgress() && now - lastReport >= callBack.getRate()) {
                    lastReport = now;
                    final long done = current;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done);
                        }
                    });
                }
            }
            out.flush();
            if (callBack != null && callBack.isProgress()) {
                final long done = current;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total < 0 ? done : total, done);
                    }
                });
            }
            return file;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
