package com.lorbevel.browser.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.lorbevel.browser.data.HistoryStore;

/**
 * Clears what the browser keeps about the user's browsing: the stored history and the cookies.
 */
public final class DataCleaner {

    private DataCleaner() {
    }

    public static void clearHistory(Context context, HistoryStore historyStore) {
        historyStore.deleteHistory();
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
