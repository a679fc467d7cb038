package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Map;

/**
 * A native (or mediated) ad answer: its markup and the settings from its headers.
 */
public final class NativeAdController extends AdController {

    public NativeAdController(String markup, Map<String, String> headers, FillListener listener, VmaxAdView adView, boolean isNative) {
        setHeaders(headers);
        setAdResponse(markup);
    }
}
