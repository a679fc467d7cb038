package com.dorvero.android.ads.common;

import java.util.Collections;
import java.util.Map;

/**
 * Settings of one ad answer, read from its response headers.
 */
public final class AdSettings {

    // banner size in dp, the size an inline ad is requested in
    private static final int WIDTH = 320;
    private static final int HEIGHT = 50;

    private final Map<String, String> headers;

    AdSettings(Map<String, String> headers) {
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The orientation the ad is shown in: the one the publisher requested, -1 for none.
     */
    public int getOrientation(int requestedOrientation) {
        return requestedOrientation;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    /**
     * JSON display options of the ad, e.g. {"click-control":1} to open clicks in the SDK's web view.
     */
    public String getDisplayOptions() {
        return headers.get("X-VSERV-DISPLAY-OPTIONS");
    }
}
