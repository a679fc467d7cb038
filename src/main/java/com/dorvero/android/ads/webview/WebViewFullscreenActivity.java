/*
 * Shows a link in a full-screen WebView with JavaScript on, optionally locked to an orientation
 * from the intent, and on a final close calls back the active MRAID controller.
 */
package com.dorvero.android.ads.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.api.MraidAdController;

/**
 * Opens an ad's link full screen. Extras: "url", "screen_orientation" (-1 none), "unityOrientation".
 */
public class WebViewFullscreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // unityOrientation wins when present, screen_orientation is the fallback, and -1 from both
        // leaves orientation to the system.
        int orientation = getIntent().getIntExtra("unityOrientation", getIntent().getIntExtra("screen_orientation", -1));
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // the ad that opened this page learns that the user closed it
        if (isFinishing() && MraidAdController.activeController != null) {
            MraidAdController.activeController.onCallBack(true);
        }
        super.onDestroy();
    }
}
