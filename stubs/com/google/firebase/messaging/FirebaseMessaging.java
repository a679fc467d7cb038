package com.google.firebase.messaging;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (the served library needs AndroidX and Google Play services,
 * which this build has not): logs the topics this device subscribes to and gives a token of its own.
 * No message is ever delivered.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }

    public String getToken() {
        return token;
    }
}
