package org.yuwei.com.cn.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * POSTs JSON bodies off the main thread, without any cache, and hands each reply back on the main
 * thread with the request's code: the body of a 2xx answer to requestJsonOnSucceed, anything else
 * (no connection, another status) to requestJsonOnError. A screen that is gone gets nothing.
 */
public class WebHttpConnection {
    /** One screen's requests run one after another, so its replies come back in the order it asked. */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final HttpCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebHttpConnection(HttpCallBack callBack) {
        this.callBack = callBack;
    }

    public void jsonPostValueRemoveCache(final String url, HttpParams params, final int reqCode) {
        final String body = params.getJsonParams();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String reply = post(url, body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack instanceof Activity && ((Activity) callBack).isDestroyed()) {
                            return;
                        }
                        if (reply == null) {
                            callBack.requestJsonOnError(reqCode);
                        } else {
                            callBack.requestJsonOnSucceed(reply, reqCode);
                        }
                    }
                });
            }
        });
    }

    private static String post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
