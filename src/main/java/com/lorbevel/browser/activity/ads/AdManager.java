package com.lorbevel.browser.activity.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bs.browser.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.util.Utility;
import com.lorbevel.browser.preferences.AppPreferences;

/**
 * Places the bundled ad SDK's ads: native ad rows in the app's lists, a banner and interstitials.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    static final String NATIVE_AD_SPOT = "native";
    static final String BANNER_AD_SPOT = "banner";
    static final String INTERSTITIAL_AD_SPOT = "interstitial";

    private static AdManager instance;
    private static Context context;
    private static VmaxAdView bannerView;
    /** The activity in front, over whose page an interstitial shows once it is ready. */
    private static Activity frontActivity;
    private static Application trackedApplication;

    public static AdManager getInstance(Context context) {
        AdManager.context = context;
        if (instance == null) {
            instance = new AdManager();
        }
        if (trackedApplication != context.getApplicationContext()) {
            trackedApplication = (Application) context.getApplicationContext();
            trackedApplication.registerActivityLifecycleCallbacks(new FrontActivityTracker());
        }
        return instance;
    }

    /**
     * Whether ads may be shown now (not blocked by the SDK or the "Block ads" setting, started,
     * allowed in this country).
     */
    public static boolean isAdAvailable() {
        return context != null && VmaxAdView.isAdAllowed(context) && !AppPreferences.getInstance(context).isAdBlockEnabled();
    }

    /**
     * A native ad view for one ad row of the adapter, loading its ad; null when no ad may be shown
     * or native ads are off.
     */
    public static VmaxAdView createAdView(final AdAwareAdapter adapter) {
        if (!isAdAvailable() || !AppPreferences.getInstance(context).isNativeAdsEnabled()) {
            return null;
        }
        VmaxAdView adView = new VmaxAdView(context, NATIVE_AD_SPOT, VmaxAdView.UX_BANNER);
        adView.setNativeAdLayout((RelativeLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, adView, false));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdReady(VmaxAdView adView) {
                adapter.notifyDataSetChanged();
            }
        });
        adView.loadAd();
        return adView;
    }

    /**
     * Loads an interstitial and shows it once it is ready, over the activity then in front (the
     * page a tap opened after asking for it), unless interstitials are off.
     */
    public void showInterstitial(Context context) {
        if (!isAdAvailable() || !AppPreferences.getInstance(context).isIntAdsEnabled()) {
            return;
        }
        VmaxAdView adView = new VmaxAdView(context, INTERSTITIAL_AD_SPOT, VmaxAdView.UX_INTERSTITIAL);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdReady(VmaxAdView adView) {
                adView.showAd(frontActivity != null ? frontActivity : adView.getContext());
            }
        });
        adView.loadAd();
    }

    public static void loadBanner(FrameLayout frame, Context context) {
        getInstance(context);
        destroyBanner();
        if (!isAdAvailable()) {
            return;
        }
        bannerView = new VmaxAdView(context, BANNER_AD_SPOT, VmaxAdView.UX_BANNER);
        bannerView.setAdListener(new AdListener());
        frame.addView(bannerView);
        bannerView.loadAd();
    }

    public static void destroyBanner() {
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView.destroy();
            bannerView = null;
        }
    }

    private static class FrontActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            frontActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (frontActivity == activity) {
                frontActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    private static class AdListener implements VmaxAdListener {
        @Override
        public void onAdReady(VmaxAdView adView) {
        }

        @Override
        public void onAdError(VmaxAdError error) {
            Utility.showErrorLog(TAG, "Ad not shown: " + error.getErrorCode() + " " + error.getErrorDescription());
        }

        @Override
        public void onAdClick() {
        }
    }
}
