/*
 * Checks that a VAST answer is parsed, that its media file is set on the VideoView that becomes
 * the ad view's first child, that the controller is cached under the spot name plus the view's
 * hash, and that the impression tracker is requested.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.dorvero.android.ads.common.data.cache.CacheManager;
import com.lorbevel.browser.activity.QuickAccess.BackendTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A VAST answer is played by the VAST controller.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAdControllerTest {

    @Rule
    public AdServerRule rule = new AdServerRule();

    @Test
    public void vastAnswerPlaysItsMediaFileAndFiresItsImpression() throws Exception {
        // The answer carries one impression tracker and one MP4 media file, both under {server},
        // which the later assertions expect to be resolved to the server's URL.
        rule.server.addAd("video", "vast", "<VAST version=\"2.0\"><Ad><InLine><Impression>{server}/track/vast</Impression>"
                + "<Creatives><Creative><Linear><MediaFiles><MediaFile type=\"video/mp4\">{server}/media/v.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>",
                Collections.singletonMap("X-VSERV-ALLOW-EXTRACTION", "1"));
        RecordingListener listener = new RecordingListener();
        VmaxAdView adView = rule.load("video", listener);

        assertTrue(listener.ready);
        VideoView video = (VideoView) adView.getChildAt(0);
        assertEquals(rule.server.getUrl() + "media/v.mp4", shadowOf(video).getVideoURIString());
        assertTrue(CacheManager.getInstance().getAdMap().get("video" + adView.getHash()) instanceof VastAdController);
        // The tracker is fired asynchronously, so the count is polled rather than read once.
        BackendTestSupport.await(() -> rule.server.countRequests("/track/vast") == 1);
    }
}
