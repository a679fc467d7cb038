/*
 * Keeps what the ad SDK reports so tests can poll it: whether an ad became ready, the latest
 * error, and a click count.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

class RecordingListener implements VmaxAdListener {
    boolean ready;
    VmaxAdError error;
    int clicks;

    @Override
    public void onAdReady(VmaxAdView adView) {
        ready = true;
    }

    @Override
    public void onAdError(VmaxAdError error) {
        this.error = error;
    }

    @Override
    public void onAdClick() {
        clicks++;
    }
}
