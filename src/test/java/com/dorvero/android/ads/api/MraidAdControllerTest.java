package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;

import com.bs.browser.R;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * MRAID commands sent by an HTML ad through its web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MraidAdControllerTest {

    @Rule
    public AdServerRule rule = new AdServerRule();
    private VmaxAdView adView;
    private VmaxCustomWebview webView;

    @Before
    public void showHtmlAd() throws Exception {
        rule.server.addAd("banner", "html", "<p>ad</p>", null);
        adView = rule.load("banner", new RecordingListener());
        // The web view stays the ad view's first child until expand moves it out.
        webView = (VmaxCustomWebview) adView.getChildAt(0);
    }

    private void command(String json) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://" + Uri.encode(json));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void expandShowsThePopupAndCloseBringsTheAdBackAndUseCustomCloseHidesTheCloseButton() {
        command("{\"functionName\":\"expand\",\"args\":{}}");
        PopupWindow popup = shadowOf(rule.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Expanding moves the web view out of the ad view and into the popup, which leaves the ad
        // view empty.
        assertEquals(0, adView.getChildCount());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.iv_close_button).getVisibility());

        command("{\"functionName\":\"close\",\"args\":{}}");

        assertFalse(popup.isShowing());
        // Close puts the same web view instance back instead of a new one.
        assertSame(webView, adView.getChildAt(0));

        // With custom close on, the next expand hides the close button.
        command("{\"functionName\":\"usecustomclose\",\"args\":{\"shouldUseCustomClose\":\"true\"}}");
        command("{\"functionName\":\"expand\",\"args\":{}}");
        popup = shadowOf(rule.activity.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.iv_close_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void resizeShowsThePopupAtTheGivenSize() {
        command("{\"functionName\":\"setResizeProperties\",\"args\":{\"resizeProperties\":{\"width\":\"300\",\"height\":\"250\"}}}");
        command("{\"functionName\":\"resize\",\"args\":{}}");

        PopupWindow popup = shadowOf(rule.activity.getApplication()).getLatestPopupWindow();
        // Sizes are given in dp: at xhdpi the density is 2, so 300x250 becomes a 600x500 pixel
        // popup.
        assertEquals(600, popup.getWidth());
        assertEquals(500, popup.getHeight());
    }

    @Test
    public void setOrientationPropertiesLocksTheOrientation() {
        command("{\"functionName\":\"setOrientationProperties\",\"args\":{\"orientationProperties\":{\"allowOrientationChange\":\"false\",\"forceOrientation\":\"landscape\"}}}");

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, rule.activity.getRequestedOrientation());
    }

    @Test
    public void openShowsTheLinkFullScreenAndTracksTheClickOnce() throws Exception {
        command("{\"functionName\":\"open\",\"args\":{\"url\":\"https://shop.example/\"}}");
        // The same open is sent twice, yet the test expects one click request.
        command("{\"functionName\":\"open\",\"args\":{\"url\":\"https://shop.example/\"}}");

        Intent opened = shadowOf(rule.activity).getNextStartedActivity();
        assertEquals(WebViewFullscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://shop.example/", opened.getStringExtra("url"));
        AdServerRule.awaitTrackers();
        assertEquals(1, rule.server.countRequests("/click"));

        // A relative link is passed on as given, not resolved against a base.
        command("{\"functionName\":\"open\",\"args\":{\"url\":\"offers/today\"}}");
        assertEquals("offers/today", shadowOf(rule.activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void calendarVideoAndPictureCommandsReachTheirApps() throws Exception {
        command("{\"functionName\":\"createCalendarEvent\",\"args\":{\"start\":\"2030-01-02T10:00+05:30\",\"end\":\"2030-01-02T11:00+05:30\","
                + "\"location\":\"Hall\",\"summary\":\"Sale\",\"description\":\"Big sale\"}}");
        command("{\"functionName\":\"playVideo\",\"args\":{\"uri\":\"https://cdn.example/v.mp4\"}}");
        command("{\"functionName\":\"storePicture\",\"args\":{\"uri\":\"" + rule.server.getUrl() + "img/pic.png\"}}");

        Intent video = shadowOf(rule.activity).getNextStartedActivity(); // latest first
        assertEquals("video/*", video.getType());
        Intent event = shadowOf(rule.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Sale", event.getStringExtra(CalendarContract.Events.TITLE));
        // storePicture starts no activity and shows up as one request for the image on the local
        // server.
        BackendTestSupport.await(() -> rule.server.countRequests("/img/pic.png") == 1);
    }
}
