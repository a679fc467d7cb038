package com.lorbevel.browser.activity;

import android.content.Context;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevel.browser.activity.Download.DownloadStore;
import com.lorbevel.browser.activity.desktop.DesktopModeHelper;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.data.AdsWhiteListStore;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.UrlUtils;
import com.lorbevel.browser.view.BrowserWebView;

import java.io.ByteArrayInputStream;

/**
 * One browsing tab: its WebView, which follows the debug settings' user agent and JavaScript
 * switch, writes visited pages to history (not in incognito), answers a page's requests to listed
 * ad hosts with nothing while ad blocking is on (not on whitelisted pages), hands downloads to the
 * download store and opens popup windows as new tabs of its controller.
 */
public class BrowserTab {

    public final BrowserWebView webView;
    /** Host of the page shown, from its main-frame request (requests come on another thread). */
    private volatile String pageHost;

    BrowserTab(final Context context, final TabController controller, final boolean incognito) {
        webView = new BrowserWebView(context);
        webView.getSettings().setJavaScriptEnabled(AppPreferences.getInstance(context).isJavaScriptEnabled());
        DesktopModeHelper.applyUserAgent(webView, AppPreferences.getInstance(context).isDesktopModeEnabled());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String host = request.getUrl().getHost();
                if (request.isForMainFrame()) {
                    pageHost = host;
                } else if (AppPreferences.getInstance(context).isAdBlockEnabled()
                        && AdsWhiteListStore.getInstance(context).isBlocked(pageHost, host)) {
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return null;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                final String title = view.getTitle();
                if (!incognito && url != null && !UrlUtils.isInternalUrl(url)) {
                    BrowserApplication.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            HistoryStore.getInstance(context).addHistoryItem(url, title);
                        }
                    });
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(controller.newTab().webView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                DownloadStore.getInstance(context).download(url, userAgent, contentDisposition, mimeType);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** A typed search or URL was submitted: the page takes the focus from the search box. */
    public void onSearchSubmitted() {
        webView.requestFocus();
    }
}
