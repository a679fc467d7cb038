package com.dorvero.android.ads.network;

import java.util.Map;

/**
 * Listeners of a plain request (image, tracker).
 */
public final class RequestCallbacks {

    public interface SuccessListener {
        void onSuccess(Object sender, Map parameters);
    }

    public interface ErrorListener {
        void onError(Object sender);
    }
}
