package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;

/**
 * The publisher's callbacks for one ad view.
 */
public interface VmaxAdListener {
    void onAdReady(VmaxAdView adView);

    void onAdError(VmaxAdError error);

    void onAdClick();
}
