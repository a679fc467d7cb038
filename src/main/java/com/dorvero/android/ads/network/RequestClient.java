/*
 * Downloads and decodes images on a new thread, delivering the Bitmap or the failed URL on the
 * main thread, and sends click beacons to the ad server through NetworkManager.
 */
package com.dorvero.android.ads.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads and click beacons.
 */
public final class RequestClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads a picture; the Bitmap reaches the success listener on the main thread.
     */
    public void fetchImage(final RequestCallbacks.SuccessListener successListener, final RequestCallbacks.ErrorListener errorListener, final String url) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, which then takes
                    // the error path like a network failure.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error listener gets the URL, not an exception, so callers can tell
                        // which download failed.
                        if (result != null) successListener.onSuccess(result, null);
                        else errorListener.onError(url);
                    }
                });
            }
        }.start();
    }

    /**
     * Tells the ad server that the ad was clicked through to url.
     */
    public void trackClick(String advertisingId, String url) {
        // Uses the server address cached by the last ad request, or the built-in default before
        // any request. A null advertising id is sent as an empty ifa parameter.
        String beacon = Uri.parse(AdRequester.getServerUrl() + "click").buildUpon()
                .appendQueryParameter("ifa", advertisingId == null ? "" : advertisingId)
                .appendQueryParameter("url", url).build().toString();
        // Fire and forget: no listeners, no extra headers, method 0 for GET.
        new NetworkManager().new HttpRequestTask(beacon, null, null, null, 0, null).execute();
    }
}
