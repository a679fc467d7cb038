package com.lorbevel.browser.activity;

import android.content.Context;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorbevel.browser.activity.Download.DownloadStore;
import com.lorbevel.browser.activity.desktop.DesktopModeHelper;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.UrlUtils;
import com.lorbevel.browser.view.BrowserWebView;

/**
 * One browsing tab: its WebView, which writes visited pages to history (not in incognito), hands
 * downloads to the download store and opens popup windows as new tabs of its controller.
 */
public class BrowserTab {

    public final BrowserWebView webView;

    BrowserTab(final Context context, final TabController controller, boolean incognito) {
        webView = new BrowserWebView(context);
        DesktopModeHelper.applyUserAgent(webView, AppPreferences.getInstance(context).isDesktopModeEnabled());
        if (!incognito) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    final String title = view.getTitle();
                    if (url != null && !UrlUtils.isInternalUrl(url)) {
                        BrowserApplication.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                HistoryStore.getInstance(context).addHistoryItem(url, title);
                            }
                        });
                    }
                }
            });
        } else {
            webView.setWebViewClient(new WebViewClient());
        }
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
