/*
 * Parses a VAST XML answer with a pull parser, taking the first MediaFile URL and every Impression
 * URL, then replaces the ad view's children with a centred VideoView playing that URL. Each
 * impression URL gets its own HTTP request task once playback has started, and only then is the
 * fill listener told. A parse error or a missing or empty media URL is reported to the view as
 * error 1001, and nothing is shown or fired.
 */
package com.dorvero.android.ads.api;

import android.net.Uri;
import android.util.Xml;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.common.AdObject;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.network.NetworkManager;
import com.dorvero.android.ads.util.NetUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * A VAST answer: plays its first media file in the ad view and fires its impressions.
 */
public final class VastAdController extends AdController {

    public VastAdController() {
    }

    public void loadAd(String markup, Map<String, String> headers, AdObject.FillListener listener, final VmaxAdView adView) {
        setHeaders(headers);
        setAdResponse(markup);
        String mediaUrl = null;
        final List<String> impressions = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(markup));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The mediaUrl == null test keeps the first MediaFile; later MediaFile tags fail
                // both branches and are skipped.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("MediaFile") && mediaUrl == null) {
                    mediaUrl = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("Impression")) {
                    impressions.add(parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            // Any parse failure drops a URL that was already found, so a document that was only
            // partly read is never played.
            mediaUrl = null;
        }
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            // getErrorList builds new objects on each call, so setting the description here
            // changes no shared error.
            VmaxAdError error = VmaxAdError.getErrorList().get("1001");
            error.setErrorDescription("No media file in VAST");
            adView.onAdError(new Object[]{error});
            return;
        }
        VideoView video = new VideoView(adView.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Earlier children are removed so the video is the only content of the ad view.
        adView.removeAllViews();
        adView.addView(video, params);
        video.setVideoURI(Uri.parse(mediaUrl));
        video.start();
        for (String url : impressions) {
            new NetworkManager().new HttpRequestTask(url, null, null, NetUtils.getUserAgentHeader(adView.getContext()), 0, adView.getContext()).execute();
        }
        listener.onAdReceived(markup);
    }
}
