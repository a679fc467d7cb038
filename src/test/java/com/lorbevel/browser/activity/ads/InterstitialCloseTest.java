package com.lorbevel.browser.activity.ads;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.dorvero.android.ads.api.AdServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * An interstitial closes from its own control.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialCloseTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    @Test
    public void theCloseControlDismissesTheInterstitial() throws Exception {
        rule.server.addAd(AdManager.INTERSTITIAL_AD_SPOT, "html", "<p>full</p>", null);

        AdManager.getInstance(rule.activity).showInterstitial(rule.activity);
        BackendTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> close = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();

        assertFalse(dialog.isShowing());
    }
}
