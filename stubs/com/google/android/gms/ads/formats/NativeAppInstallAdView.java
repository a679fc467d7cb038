package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in of Google Mobile Ads' NativeAppInstallAdView, the ad service's view a native ad is shown in.
 * No ad of that service reaches it in this build.
 */
public class NativeAppInstallAdView extends FrameLayout {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }
}
