/*
 * Groups the two callbacks of an ad request: one receives the body and headers, the other the
 * error.
 */
package com.dorvero.android.ads.network;

import java.util.Map;

/**
 * Listeners of an ad request.
 */
public final class AdRequest {

    public interface ResponseListener {
        void onResponse(Object body, Map headers);
    }

    public interface ErrorListener {
        void onErrorResponse(Object error);
    }
}
