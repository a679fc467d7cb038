/*
 * Sends one HTTP request per HttpRequestTask on a new thread and reports the body or the exception
 * directly from that thread, not the main thread, so listeners must not touch views. Each task is
 * an inner instance of a NetworkManager.
 */
package com.dorvero.android.ads.network;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fires tracker requests; may be used from any thread.
 */
public final class NetworkManager {

    /**
     * One request to a tracker URL, sent on its own thread. Method 0 is GET, any other POST.
     */
    public final class HttpRequestTask {
        private final String url;
        private final RequestCallbacks.SuccessListener successListener;
        private final RequestCallbacks.ErrorListener errorListener;
        private final Map<String, String> headers;
        private final int method;

        public HttpRequestTask(String url, RequestCallbacks.SuccessListener successListener, RequestCallbacks.ErrorListener errorListener, Map<String, String> headers, int method, Context context) {
            this.url = url;
            this.successListener = successListener;
            this.errorListener = errorListener;
            this.headers = headers;
            this.method = method;
        }

        public void execute() {
            new Thread() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        // Only 0 selects GET; 1 or -1 both send POST, with no body written.
                        conn.setRequestMethod(method == 0 ? "GET" : "POST");
                        if (headers != null) {
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                conn.setRequestProperty(header.getKey(), header.getValue());
                            }
                        }
                        // getInputStream throws for error statuses such as 404, so those reach the
                        // error listener rather than the success one.
                        String body = AdRequester.read(conn.getInputStream());
                        conn.disconnect();
                        // Either listener may be null; that callback is then skipped, as the click
                        // beacon does for both.
                        if (successListener != null) successListener.onSuccess(body, null);
                    } catch (Exception e) {
                        if (errorListener != null) errorListener.onError(e);
                    }
                }
            }.start();
        }
    }
}
