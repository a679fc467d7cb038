package com.lorbevel.browser.activity.ads;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dorvero.android.ads.api.AdServerRule;
import com.lorbevel.browser.preferences.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The debug settings' ad switches are read before an ad is asked for. */
@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    @Test
    public void nativeAdsOffBlockAdsOnAndInterstitialsOffAskForNoAd() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance(rule.activity);
        AdAwareAdapter adapter = new AdAwareAdapter() {
            @Override
            public void notifyDataSetChanged() {
            }
        };
        AdManager manager = AdManager.getInstance(rule.activity);
        preferences.setNativeAdsEnabled(false);
        assertNull(AdManager.createAdView(adapter));
        preferences.setNativeAdsEnabled(true);
        preferences.setAdBlockEnabled(true);
        assertNull(AdManager.createAdView(adapter));
        preferences.setAdBlockEnabled(false);
        assertNotNull(AdManager.createAdView(adapter));

        rule.server.addAd(AdManager.INTERSTITIAL_AD_SPOT, "html", "<p>full</p>", null);
        preferences.setIntAdsEnabled(false);
        manager.showInterstitial(rule.activity);
        preferences.setIntAdsEnabled(true);
        manager.showInterstitial(rule.activity);
        BackendTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rule.server.countRequests("/ad?adspot=interstitial"));
    }
}
