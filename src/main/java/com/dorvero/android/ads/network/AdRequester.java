/*
 * Builds the ad request URL from the spot, slot and targeting values, fetches it on a new thread,
 * and posts the body and headers, or the error, back to the main thread. The server base address
 * is re-read from preferences on each request and kept in a static field, which the click beacon
 * reuses. requestAd stores the Context that requestRecommendedAd and send read later, so it must
 * run first.
 */
package com.dorvero.android.ads.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Asks the ad server for an ad and hands the body and headers back on the main thread.
 * The server's address is the setting "adServerUrl" in the SDK's preferences "vser_app_preference".
 */
public final class AdRequester {

    public static final String PREFERENCES = "vser_app_preference";
    public static final String KEY_AD_SERVER_URL = "adServerUrl";
    static final String DEFAULT_AD_SERVER_URL = "https://ads.adnetwork.example/";

    /**
     * Static, so shared by every instance; it holds the default until getServerUrl(Context) first
     * runs, then the last address read.
     */
    private static String serverUrl = DEFAULT_AD_SERVER_URL;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appName;
    private String userAgent;
    /**
     * Volatile: written on the request thread and read by cancel on another; only the latest
     * request's connection is kept.
     */
    private volatile HttpURLConnection connection;
    /**
     * Never reset, so once cancelled an instance delivers no further callbacks, even for later
     * requests.
     */
    private volatile boolean cancelled;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Base address of the ad server, ending in "/".
     */
    static String getServerUrl(Context context) {
        // A stored address without a trailing slash gets one, so "ad" and "click" append as path
        // segments: a base ending in "/api" becomes "/api/" and the request goes to "/api/ad".
        String url = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_AD_SERVER_URL, DEFAULT_AD_SERVER_URL);
        serverUrl = url.endsWith("/") ? url : url + "/";
        return serverUrl;
    }

    /**
     * The ad server address of the latest request.
     */
    static String getServerUrl() {
        return serverUrl;
    }

    public void requestAd(Context context, int slotType, AdRequest.ResponseListener responseListener, AdRequest.ErrorListener errorListener, String adSpot, String site, int requestFormat, boolean enableTestAdEnv, String adsize, String adtype, String category, int maxad, String customKeyValues, Map<String, String> appInfoMap, Map<String, String> userInfoMap, String browserUA, boolean oat, String iurl, String refurl) {
        this.context = context;
        this.userAgent = browserUA;
        Uri.Builder url = Uri.parse(getServerUrl(context) + "ad").buildUpon()
                .appendQueryParameter("adspot", adSpot)
                .appendQueryParameter("slot", String.valueOf(slotType))
                .appendQueryParameter("rf", String.valueOf(requestFormat))
                .appendQueryParameter("maxad", String.valueOf(maxad))
                .appendQueryParameter("oat", oat ? "1" : "0");
        if (enableTestAdEnv) url.appendQueryParameter("test", "1");
        // add drops null and empty values, so absent targeting leaves no empty parameter.
        add(url, "app", appName);
        add(url, "site", site);
        add(url, "adsize", adsize);
        add(url, "adtype", adtype);
        add(url, "category", category);
        add(url, "ckv", customKeyValues);
        add(url, "iurl", iurl);
        add(url, "refurl", refurl);
        // Entries are appended, not replaced: a key in both maps is sent twice, in each map's
        // iteration order.
        addAll(url, appInfoMap);
        addAll(url, userInfoMap);
        send(url.build().toString(), responseListener, errorListener);
    }

    /**
     * Asks for a native ad for another spot; needs a requestAd before it.
     */
    public void requestRecommendedAd(String recommendedAdSpot, AdRequest.ResponseListener responseListener, AdRequest.ErrorListener errorListener) {
        String url = Uri.parse(getServerUrl(context) + "ad").buildUpon()
                .appendQueryParameter("adspot", recommendedAdSpot)
                .appendQueryParameter("recommended", "1").build().toString();
        send(url, responseListener, errorListener);
    }

    public void cancel() {
        cancelled = true;
        // Copied to a local so the null check and disconnect see the same connection while the
        // request thread may replace it.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private static void add(Uri.Builder url, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.appendQueryParameter(name, value);
        }
    }

    private static void addAll(Uri.Builder url, Map<String, String> values) {
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                add(url, entry.getKey(), entry.getValue());
            }
        }
    }

    private void send(final String url, final AdRequest.ResponseListener responseListener, final AdRequest.ErrorListener errorListener) {
        // Read on the calling thread before the worker starts, so the value sent is the one stored
        // at call time.
        final String store = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("X-VSERV-STORE", null);
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    connection = conn;
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
                    // the value the server asked to store goes back with every request
                    if (store != null && !"blank_header".equals(store)) conn.setRequestProperty("X-VSERV-STORE", store);
                    // Any status but 200 is a failure: the IOException goes to the error listener
                    // and the body is not read.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    final String body = read(conn.getInputStream());
                    // header names are case-insensitive; the SDK reads its own in upper case
                    final Map<String, String> headers = new HashMap<String, String>();
                    for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                        String name = field.getKey();
                        // The status line's entry has a null key and is skipped, as are names with
                        // no values.
                        if (name == null || field.getValue().isEmpty()) continue;
                        // Names starting with X-VSERV- in any case are upper-cased; others keep
                        // the server's case. Only the first value of each name is kept.
                        if (name.toUpperCase(Locale.US).startsWith("X-VSERV-")) name = name.toUpperCase(Locale.US);
                        headers.put(name, field.getValue().get(0));
                    }
                    conn.disconnect();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cancel check runs on the main thread at delivery, so a cancel
                            // after the response arrived but before this runs still drops it.
                            if (!cancelled) responseListener.onResponse(body, headers);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) errorListener.onErrorResponse(e);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reads to the end in 8 KB chunks, closes the stream and decodes the bytes as UTF-8;
     * NetworkManager uses it too.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
