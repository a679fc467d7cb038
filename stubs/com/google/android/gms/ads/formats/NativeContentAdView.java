package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in of Google Mobile Ads' NativeContentAdView, the ad service's view a native ad is shown in.
 * No ad of that service reaches it in this build.
 */
public class NativeContentAdView extends FrameLayout {

    public NativeContentAdView(Context context) {
        super(context);
    }
}
