/*
 * Drives the ad view against a local ad server through AdServerRule and checks how each answer
 * type is handled: native JSON is bound to the publisher layout by view tags, HTML is loaded after
 * the MRAID bridge script, an empty answer becomes a no-fill error, and an incomplete native
 * answer fails. The shared RecordingListener is filled during the rule's load, which returns once
 * the ad is ready or has failed, so each test reads it straight after load.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * An ad is requested and its answer routed by X-VSERV-MARKUP.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {

    /**
     * The {server} entries put the icon and both trackers on the local server, so their requests
     * can be counted there.
     */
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
    public void nativeAnswerIsDrawnIntoThePublisherLayoutCountedOnceAndItsClicksOpenTheirLinks() throws Exception {
        // A browser-like activity for https views is registered so that the CTA and AdChoices
        // clicks resolve to a started activity carrying the link as data.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addDataScheme("https");
        ComponentName component = new ComponentName("com.example.browser", "Browser");
        shadowOf(rule.activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(rule.activity.getPackageManager()).addIntentFilterForActivity(component, browser);
        rule.server.addAd("native", "native", NATIVE_AD, null);
        VmaxAdView adView = load("native");

        assertTrue(listener.ready);
        assertEquals("Shoes", ((TextView) adView.findViewWithTag("NativeTitle")).getText().toString());
        assertEquals("Buy", ((Button) adView.findViewWithTag("NativeCTA")).getText().toString());
        assertNotNull(((ImageView) adView.findViewWithTag("NativeIcon")).getDrawable());
        // Showing the ad already sends the impression; firing it again by hand and joining every
        // tracker thread checks that it is not sent a second time.
        BackendTestSupport.await(() -> rule.server.countRequests("/track/imp") == 1);
        adView.fireNativeImpression();
        AdServerRule.awaitTrackers();
        assertEquals(1, rule.server.countRequests("/track/imp"));

        adView.findViewWithTag("NativeCTA").performClick();
        assertEquals("https://shop.example/shoes", shadowOf(rule.activity).getNextStartedActivity().getDataString());
        BackendTestSupport.await(() -> rule.server.countRequests("/track/click") == 1);
        // The AdChoices icon, the layout's last child, opens its own link.
        ViewGroup layout = (ViewGroup) adView.getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageButton);
        assertEquals("https://adchoices.example/", shadowOf(rule.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void htmlAnswerIsLoadedIntoTheMraidWebView() throws Exception {
        rule.server.addAd("banner", "html", "<p>Hello ad</p>", null);
        VmaxAdView adView = load("banner");

        // The HTML ad's first child is expected to be the MRAID web view, whose page is the bridge
        // script followed directly by the markup.
        VmaxCustomWebview webView = (VmaxCustomWebview) adView.getChildAt(0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith(VmaxCustomWebview.MRAID_BRIDGE));
        assertTrue(page.endsWith("<p>Hello ad</p>"));
    }

    @Test
    public void emptyAnswerIsANoFillError() throws Exception {
        // No ad was added for this spot, and the test expects the empty answer to give error 1001
        // with its inventory message.
        load("nothing");

        assertEquals("1001", listener.error.getErrorCode());
        assertEquals("No Ad in Inventory", listener.error.getErrorDescription());
    }

    @Test
    public void nativeAnswerMissingAnElementOfTheLayoutIsAnError() throws Exception {
        // Only a title is given, so other layout elements get no data; the test expects error 1013
        // and no icon drawable.
        rule.server.addAd("native", "native", "{\"title\":\"Shoes\"}", Collections.<String, String>emptyMap());
        VmaxAdView adView = load("native");

        assertEquals("1013", listener.error.getErrorCode());
        assertNull(((ImageView) adView.findViewWithTag("NativeIcon")).getDrawable());
    }

    @Test
    public void adsStartAfterTheGivenNumberOfLaunches() {
        // A start count of one in the SDK's preference file holds ads back on the first counted
        // launch; clearing launchCounted lets the next isAdAllowed call count another launch,
        // after which ads are allowed.
        rule.activity.getSharedPreferences("vmax_startAfterCount", 0).edit().putInt("startAfterCount_start", 1).commit();

        assertFalse(VmaxAdView.isAdAllowed(rule.activity));
        VmaxAdView.launchCounted = false; // next launch
        assertTrue(VmaxAdView.isAdAllowed(rule.activity));
    }
}
