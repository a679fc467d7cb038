package com.lorbevel.browser.utils;

import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns typed or stored text into a loadable URL, and tells the app's own pages apart.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Returns the text as a URL (http:// added when it has no scheme). Text that is not a URL gives
     * the search URL with the text as query when canBeSearch is set, else null.
     */
    public static String normalizeUrl(String text, boolean canBeSearch, String searchUrl) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String url = text.trim();
        if (url.contains("://") || url.startsWith("about:") || url.startsWith("data:") || url.startsWith("javascript:")) {
            return url;
        }
        if (!url.contains(" ") && Patterns.WEB_URL.matcher(url).matches()) {
            return "http://" + url;
        }
        if (!canBeSearch || searchUrl == null) {
            return null;
        }
        try {
            return searchUrl + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The app's own and local pages (about:, file:, data:, javascript:) are kept out of history. */
    public static boolean isInternalUrl(String url) {
        return url.startsWith("about:") || url.startsWith("file:") || url.startsWith("data:") || url.startsWith("javascript:");
    }
}
