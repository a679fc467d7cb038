package com.lorbevel.browser.data;

import android.content.Context;

/**
 * Shared holder the options sheet asks for when it opens.
 */
public final class ThemeHelper {

    private static ThemeHelper instance;

    private ThemeHelper() {
    }

    public static synchronized ThemeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }
}
