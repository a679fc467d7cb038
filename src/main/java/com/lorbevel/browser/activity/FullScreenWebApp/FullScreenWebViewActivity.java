/*
 * Runs a web app full screen from its intent extras. onCreate sets the window, orientation, task
 * title and WebView from the extras and loads the URL. Back steps through the page history before
 * closing. onDestroy shows the closing ad and gives the slot back to WebAppPool, but only when the
 * activity is really finishing.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.view.BrowserWebView;

/**
 * A web app shown full screen in its own task, holding the WebAppPool slot the host took for it
 * until it closes. Extras: "webapp_url", "webapp_title", "webapp_slot", "webapp_bg_color",
 * "webapp_landscape", "webapp_multimedia" (media plays without a tap), "webapp_video_fullscreen",
 * "webapp_start_ad" and "webapp_close_ad" (an interstitial when the app shows, when it closes) (1 = on).
 */
public class FullScreenWebViewActivity extends AppCompatActivity {

    private BrowserWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called further down.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent().getIntExtra("webapp_landscape", 0) == 1) {
            // Only 1 forces landscape; any other value leaves the orientation to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // TaskDescription needs API 21; older versions keep the default label in the recent
            // apps list.
            setTaskDescription(new ActivityManager.TaskDescription(getIntent().getStringExtra("webapp_title")));
        }
        webView = new BrowserWebView(this);
        String bgColor = getIntent().getStringExtra("webapp_bg_color");
        if (bgColor != null && !bgColor.isEmpty()) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it cannot read.
            webView.setBackgroundColor(Color.parseColor(bgColor));
        }
        // Media needs a tap to play unless webapp_multimedia is 1.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(getIntent().getIntExtra("webapp_multimedia", 0) != 1);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FullScreenVideoClient(this, getIntent().getIntExtra("webapp_video_fullscreen", 0) == 1));
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("webapp_url"));
        // savedInstanceState is non-null when the activity is recreated, for example after
        // rotation, so the start ad shows only on first creation.
        if (savedInstanceState == null && getIntent().getIntExtra("webapp_start_ad", 0) == 1) {
            AdManager.getInstance(this).showInterstitial(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, so then
        // neither the close ad nor the slot release happens.
        if (isFinishing() && getIntent().getIntExtra("webapp_close_ad", 0) == 1) {
            AdManager.getInstance(this).showInterstitial(this);
        }
        if (isFinishing()) {
            // A missing slot extra is passed as -1.
            WebAppPool.getInstance(this).release(getIntent().getIntExtra("webapp_slot", -1));
        }
        // Destroyed before super.onDestroy and after the last use of the WebView above.
        webView.destroy();
        super.onDestroy();
    }
}
