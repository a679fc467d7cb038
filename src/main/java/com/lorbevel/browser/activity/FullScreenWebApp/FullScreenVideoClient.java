/*
 * Shows a page's full-screen video by laying the view over the whole window, or refuses it at once
 * when not allowed. The view and its callback are held between show and hide, so only one video
 * can be full screen at a time.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Lets a page's video go full screen over the activity when the page was opened with
 * videoFullScreen on; otherwise the video stays in the page.
 */
class FullScreenVideoClient extends WebChromeClient {

    private final Activity activity;
    private final boolean allowed;
    private View customView;
    private CustomViewCallback customViewCallback;

    FullScreenVideoClient(Activity activity, boolean allowed) {
        this.activity = activity;
        this.allowed = allowed;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Calling onCustomViewHidden right away sends the page back from full screen. This also
        // turns down a second request while one view is showing.
        if (!allowed || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
            // Cleared so the next onShowCustomView is accepted; the callback then tells the page
            // it has left full screen.
            customView = null;
            customViewCallback.onCustomViewHidden();
        }
    }
}
