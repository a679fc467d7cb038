package com.dorvero.android.ads.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bs.browser.R;

import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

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
        waitFor(() -> listener.ready || listener.error != null);
        return adView;
    }

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }
}
