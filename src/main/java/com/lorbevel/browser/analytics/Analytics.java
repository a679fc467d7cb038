package com.lorbevel.browser.analytics;

import android.util.Log;

/**
 * Analytics events. No analytics service is wired in: each event goes to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String event, String category) {
        Log.i(TAG, category + ": " + event);
    }
}
