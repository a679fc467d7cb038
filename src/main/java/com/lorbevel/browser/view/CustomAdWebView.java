package com.lorbevel.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows the 300x250 regional HTML ad of a home news row.
 */
public class CustomAdWebView extends WebView {

    public CustomAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
