package com.dorvero.android.ads.common;

/**
 * An ad built from an ad server answer: native, MRAID/HTML or VAST.
 */
public abstract class AdObject {

    /**
     * Receives the markup of an ad, or null when there is none.
     */
    public interface ResponseListener {
        void onResponse(Object markup);
    }

    /**
     * Told when an ad spot is filled. The markup is null for mediation.
     */
    public interface FillListener extends ResponseListener {
        void onAdReceived(String markup);
    }
}
