/*
 * A VideoView that plays a native ad's video and records which playback steps have happened, so
 * callers can check before acting: whether start was fired, whether the video is paused or
 * resumed, and whether it reached its end. Pause and resume each set their own flag and clear the
 * other, so at most one of the two is true.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.dorvero.android.ads.util.Utility;

/**
 * The video of a native ad; plays while the ad is in view.
 */
public class VmaxNativeMediaView extends VideoView {

    private String linkUrl;
    private boolean startFired, resumed, paused, completed;

    public VmaxNativeMediaView(Context context) {
        super(context);
        // The completion flag is set by the player's callback and is never reset, so a video
        // restarted after its end still reports completed.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
            }
        });
    }

    public void setLinkURL(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void startVideo() {
        startFired = true;
        start();
    }

    public void handlePauseVideo() {
        pause();
        paused = true;
        resumed = false;
    }

    public void handleResumeVideo() {
        start();
        resumed = true;
        paused = false;
    }

    /**
     * The video plays inside the ad only.
     */
    public boolean isNativeFullscreen() {
        return false;
    }

    public void sendStatusForAdInView() {
        Utility.showDebugLog("vmax", "Native video in view");
    }

    public boolean isStartVideoFired() {
        return startFired;
    }

    public boolean isVideoAlreadyResumed() {
        return resumed;
    }

    public boolean isVideoCompleted() {
        return completed;
    }

    public boolean isVideoAlreadyPaused() {
        return paused;
    }

    public void performImpressionTask() {
        Utility.showDebugLog("vmax", "Native video clicked, link " + linkUrl);
    }
}
