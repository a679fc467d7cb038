package com.lorbevel.browser.activity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.AdServerRule;
import com.dorvero.android.ads.api.VmaxAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 6 (and job 1 from the app's side): the app's ad rows, interstitials and banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    @Test
    public void adRowViewTellsItsAdapterWhenTheAdHasLoaded() throws Exception {
        rule.server.addAd(AdManager.NATIVE_AD_SPOT, "native", "{\"title\":\"T\",\"desc\":\"D\",\"ctaText\":\"Go\",\"imageIcon\":\"{server}/img/i.png\"}", null);
        final int[] notified = {0};
        AdManager.getInstance(rule.activity);

        VmaxAdView adView = AdManager.createAdView(new AdAwareAdapter() {
            @Override
            public void notifyDataSetChanged() {
                notified[0]++;
            }
        });

        AdServerRule.waitFor(() -> notified[0] == 1);
        assertEquals("T", ((TextView) adView.findViewWithTag("NativeTitle")).getText().toString());
    }

    @Test
    public void showInterstitialShowsTheAdFullScreen() throws Exception {
        rule.server.addAd(AdManager.INTERSTITIAL_AD_SPOT, "html", "<p>full</p>", null);

        AdManager.getInstance(rule.activity).showInterstitial(rule.activity);

        AdServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(((VmaxAdView) content.getChildAt(0)).getChildAt(0) instanceof WebView);
    }

    @Test
    public void bannerIsLoadedIntoItsFrameAndRemoved() throws Exception {
        rule.server.addAd(AdManager.BANNER_AD_SPOT, "html", "<p>banner</p>", null);
        FrameLayout frame = new FrameLayout(rule.activity);

        AdManager.loadBanner(frame, rule.activity);
        VmaxAdView banner = (VmaxAdView) frame.getChildAt(0);
        AdServerRule.waitFor(() -> banner.getChildCount() == 1);

        AdManager.destroyBanner();
        assertEquals(0, frame.getChildCount());
        assertNull(banner.getParent());
    }
}
