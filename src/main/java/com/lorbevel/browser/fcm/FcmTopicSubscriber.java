package com.lorbevel.browser.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorbevel.browser.preferences.AppPreferences;

/**
 * Subscribes this device to the push topics of its language and state.
 */
public class FcmTopicSubscriber {

    private final Context context;

    public FcmTopicSubscriber(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Subscribes the topics of the language and state saved in the preferences. */
    public void subscribe() {
        AppPreferences preferences = AppPreferences.getInstance(context);
        subscribeName(preferences.getLanguage());
        subscribeName(preferences.getSelectedState());
    }

    public static void subscribeTopic(String topic) {
        if (topic != null && !topic.isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /** A name such as "West Bengal" becomes the topic "West_Bengal". */
    public static void subscribeName(String name) {
        if (name != null) {
            subscribeTopic(name.trim().replaceAll("[^a-zA-Z0-9-_.~%]+", "_"));
        }
    }
}
