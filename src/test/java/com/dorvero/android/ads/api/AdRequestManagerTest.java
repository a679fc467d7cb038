package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 1: an ad is requested and its answer routed by X-VSERV-MARKUP.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {

    static final String NATIVE_AD = "{\"title\":\"Shoes\",\"desc\":\"Half price\",\"ctaText\":\"Buy\","
            + "\"imageIcon\":\"{server}/img/icon.png\",\"linkUrl\":\"https://shop.example/shoes\","
            + "\"impTrackers\":[\"{server}/track/imp\"],\"clickTrackers\":[\"{server}/track/click\"],"
            + "\"adchoiceActionURL\":\"https://adchoices.example/\"}";

    @Rule
    public AdServerRule rule = new AdServerRule();
    private final RecordingListener listener = new RecordingListener();

    private VmaxAdView load(String adSpot) throws Exception {
        return rule.load(adSpot, listener);
    }

    @Test
    public void nativeAnswerIsDrawnIntoThePublisherLayoutAndCountedOnce() throws Exception {
        rule.server.addAd("native", "native", NATIVE_AD, null);
        VmaxAdView adView = load("native");

        assertTrue(listener.ready);
        assertEquals("Shoes", ((TextView) adView.findViewWithTag("NativeTitle")).getText().toString());
        assertEquals("Buy", ((Button) adView.findViewWithTag("NativeCTA")).getText().toString());
        assertNotNull(((ImageView) adView.findViewWithTag("NativeIcon")).getDrawable());
        BackendTestSupport.await(() -> rule.server.countRequests("/track/imp") == 1);
        adView.fireNativeImpression();
        AdServerRule.awaitTrackers();
        assertEquals(1, rule.server.countRequests("/track/imp"));
    }

    @Test
    public void htmlAnswerIsLoadedIntoTheMraidWebView() throws Exception {
        rule.server.addAd("banner", "html", "<p>Hello ad</p>", null);
        VmaxAdView adView = load("banner");

        VmaxCustomWebview webView = (VmaxCustomWebview) adView.getChildAt(0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith(VmaxCustomWebview.MRAID_BRIDGE));
        assertTrue(page.endsWith("<p>Hello ad</p>"));
    }

    @Test
    public void emptyAnswerIsANoFillError() throws Exception {
        load("nothing");

        assertEquals("1001", listener.error.getErrorCode());
        assertEquals("No Ad in Inventory", listener.error.getErrorDescription());
    }

    @Test
    public void nativeAnswerMissingAnElementOfTheLayoutIsAnError() throws Exception {
        rule.server.addAd("native", "native", "{\"title\":\"Shoes\"}", Collections.<String, String>emptyMap());
        VmaxAdView adView = load("native");

        assertEquals("1013", listener.error.getErrorCode());
        assertNull(((ImageView) adView.findViewWithTag("NativeIcon")).getDrawable());
    }
}
