package com.lorbevel.browser.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorbevel.browser.activity.QuickAccess.QuickAccessManager;
import com.lorbevel.browser.preferences.AppPreferences;

/**
 * Stores this device's push token and, when it has changed, sends it to the app backend.
 */
public class FcmTokenRegistrar {
    private final Context context;

    public FcmTokenRegistrar(Context context) {
        this.context = context;
    }

    public void register() {
        String token = FirebaseMessaging.getInstance().getToken();
        AppPreferences preferences = AppPreferences.getInstance(context);
        if (token != null && !token.equals(preferences.getGcmId())) {
            preferences.setGcmId(token);
            QuickAccessManager.getInstance(context).updateGcmToken();
        }
    }
}
