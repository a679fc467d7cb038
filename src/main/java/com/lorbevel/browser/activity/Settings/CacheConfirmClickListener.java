/*
 * Clears the WebView cache, disk files included, then shows the cache-cleared message and closes
 * the dialog. All of this runs synchronously on the click's thread.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

final class CacheConfirmClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    CacheConfirmClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The WebView exists only to reach the app-wide cache, so it is destroyed as soon as
        // clearCache returns.
        WebView webView = new WebView(fragment.activity);
        webView.clearCache(true);
        webView.destroy();
        AppUtils.showMessage(fragment.activity,
                R.string.message_cache_cleared);
        dialog.dismiss();
    }
}
