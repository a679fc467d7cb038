package com.dorvero.android.ads.api;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bs.browser.R;

import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.dorvero.android.ads.network.NetworkManager;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Starts the ad server stand-in, points the SDK at it and gives an activity to show ads in.
 */
public class AdServerRule extends ExternalResource {

    public AdServer server;
    public Activity activity;

    @Override
    protected void before() throws Throwable {
        server = new AdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, server.getUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * A view of the ad spot with the app's native layout, once its ad is ready or has failed.
     */
    public VmaxAdView load(String adSpot, RecordingListener listener) throws Exception {
        VmaxAdView adView = new VmaxAdView(activity, adSpot, VmaxAdView.UX_BANNER);
        adView.setNativeAdLayout((RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.native_ad_layout, adView, false));
        adView.setAdListener(listener);
        adView.loadAd();
        BackendTestSupport.await(() -> listener.ready || listener.error != null);
        return adView;
    }

    /**
     * Waits for the tracker requests the SDK has started so far, each on a thread of its own.
     */
    public static void awaitTrackers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == NetworkManager.HttpRequestTask.class) thread.join(20000);
        }
    }
}
