package com.lorbevel.browser.activity.FullScreenWebApp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bs.browser.R;

/**
 * Shows one page under a title bar. Extras: "webview_url", "webview_title", "webview_title_update"
 * (the page's title replaces the given one), "webview_multiwindow" and "webview_swipe_refresh" (1 = on).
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
        final boolean titleUpdate = getIntent().getBooleanExtra("webview_title_update", false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(getIntent().getIntExtra("webview_multiwindow", 0) == 1);
        swipeRefresh.setEnabled(getIntent().getIntExtra("webview_swipe_refresh", 0) == 1);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefresh.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleUpdate) {
                    titleView.setText(title);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }
}
