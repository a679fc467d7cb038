/*
 * Builds a one-entry header map with the system WebView's default User-Agent, so a request carries
 * the same User-Agent as the browser.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.webkit.WebSettings;

import java.util.HashMap;
import java.util.Map;

public final class NetUtils {

    /**
     * The browser's User-Agent as a request header.
     */
    public static Map<String, String> getUserAgentHeader(Context context) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("User-Agent", WebSettings.getDefaultUserAgent(context));
        return header;
    }
}
