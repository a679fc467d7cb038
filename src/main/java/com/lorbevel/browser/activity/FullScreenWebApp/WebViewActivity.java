/*
 * Shows one page in a layout with a title bar and a pull-to-refresh wrapper, all set up from
 * intent extras. A pull reloads the page, and onPageFinished stops the spinner. The chrome client
 * extends FullScreenVideoClient, so full-screen video follows that class's rule, and this subclass
 * adds title updates.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bs.browser.R;
import com.lorbevel.browser.activity.ads.AdManager;

/**
 * Shows one page under a title bar. Extras: "webview_url", "webview_title", "webview_title_update"
 * (the page's title replaces the given one), "webview_start_ad" and "webview_close_ad" (an interstitial
 * when the page shows, when it closes), "webview_multiwindow", "webview_swipe_refresh",
 * "webview_multimedia" (media plays without a tap) and "webview_video_fullscreen" (1 = on).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final TextView titleView = (TextView) findViewById(R.id.webview_title);
        final WebView webView = (WebView) findViewById(R.id.webview);
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.webview_swipe_refresh);
        titleView.setText(getIntent().getStringExtra("webview_title"));
        // This flag and the two ad flags are read as booleans, unlike the int flags, where only 1
        // turns an option on.
        final boolean titleUpdate = getIntent().getBooleanExtra("webview_title_update", false);
        // JavaScript is always on in this activity, whatever the extras say.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages may ask for new windows only when this extra is 1.
        webView.getSettings().setSupportMultipleWindows(getIntent().getIntExtra("webview_multiwindow", 0) == 1);
        // When it is disabled, the layout ignores the pull gesture, so onRefresh never runs.
        swipeRefresh.setEnabled(getIntent().getIntExtra("webview_swipe_refresh", 0) == 1);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(getIntent().getIntExtra("webview_multimedia", 0) != 1);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner keeps turning until onPageFinished below turns it off.
                webView.reload();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so the spinner stops whether the load came from a
                // pull or from a link.
                swipeRefresh.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new FullScreenVideoClient(this, getIntent().getIntExtra("webview_video_fullscreen", 0) == 1) {
            // Only onReceivedTitle is added here; full-screen video handling is inherited.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Without the flag, the title given in the extras stays.
                if (titleUpdate) {
                    titleView.setText(title);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
        // The start ad shows on first creation only, not when the activity is recreated.
        if (savedInstanceState == null && getIntent().getBooleanExtra("webview_start_ad", false)) {
            AdManager.getInstance(this).showInterstitial(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Not shown when the activity is destroyed only to be recreated.
        if (isFinishing() && getIntent().getBooleanExtra("webview_close_ad", false)) {
            AdManager.getInstance(this).showInterstitial(this);
        }
        super.onDestroy();
    }
}
