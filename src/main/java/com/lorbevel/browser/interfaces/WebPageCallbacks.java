/*
 * Lets page code forward WebView client events (progress, title, icon, full-screen views, file
 * chooser, new windows, permission requests) to whatever screen implements it.
 */
package com.lorbevel.browser.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorbevel.browser.permission.PermissionCallback;

import java.util.Map;

/**
 * What a page's WebView clients report to the screen that hosts the page.
 */
public interface WebPageCallbacks {
    void onProgressChanged(int progress);

    void onReceivedIcon(Bitmap icon);

    void onReceivedTitle(WebView view, String title);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

    void onHideCustomView();

    /**
     * The implementer must call filePathCallback.onReceiveValue in the end, passing null on
     * cancel, or the page's file input shows no further chooser.
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    void setCurrentUrl(String url);

    /**
     * resultMsg comes from WebChromeClient.onCreateWindow. The implementer puts a new WebView into
     * its WebViewTransport and sends the message.
     */
    void onCreateWindow(Message resultMsg);

    void openUrl(String url);

    void requestPermissions(int requestCode, PermissionCallback callback, Map<String, Object> data);
}
