package com.lorbevel.browser.utils;

import android.content.Context;

import com.lorbevel.browser.preferences.AppPreferences;

/**
 * Start-up defaults of the quick-access screens.
 */
public class AppNavigator {

    /** The news start in the user's language until a news language is picked. */
    public static void initNewsLanguage(Context context) {
        AppPreferences settings = AppPreferences.getInstance(context);
        settings.setNewsLanguage(settings.getLanguage());
    }
}
