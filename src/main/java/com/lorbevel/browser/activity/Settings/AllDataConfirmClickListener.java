/*
 * Clears cache, history, cookies and web storage in a single click, then shows one message and
 * closes the dialog. All of it runs synchronously on the click's thread, using the activity and
 * history store the fragment set in onCreateView.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.lorbevel.browser.utils.AppUtils;
import com.lorbevel.browser.util.DataCleaner;
import com.bs.browser.R;

final class AllDataConfirmClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    AllDataConfirmClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // A throwaway WebView is enough here because clearCache(true) clears the app-wide WebView
        // cache, disk files included.
        WebView webView = new WebView(fragment.activity);
        webView.clearCache(true);
        webView.destroy();
        DataCleaner.clearHistory(fragment.getActivity(), fragment.historyDatabase);
        DataCleaner.clearCookies(fragment.getActivity());
        WebStorage.getInstance().deleteAllData();
        AppUtils.showMessage(fragment.activity,
                R.string.message_clear_all);
        dialog.dismiss();
    }
}
