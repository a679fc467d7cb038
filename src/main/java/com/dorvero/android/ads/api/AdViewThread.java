/*
 * Background thread that tells the controller's ad view it was viewed; it does nothing when the
 * controller has no ad view.
 */
package com.dorvero.android.ads.api;

final class AdViewThread extends Thread {
    final NativeAdController controller;

    AdViewThread(NativeAdController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.adView != null) {
            controller.adView.onNativeAdViewed();
        }
    }
}
