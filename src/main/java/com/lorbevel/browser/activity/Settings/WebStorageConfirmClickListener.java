/*
 * Deletes all WebView web storage data synchronously in the click. It then shows the web-storage
 * message for the fragment's current activity and closes the dialog.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebStorage;

import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

final class WebStorageConfirmClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    WebStorageConfirmClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        WebStorage.getInstance().deleteAllData();
        AppUtils.showMessage(fragment.getActivity(), R.string.message_web_storage_cleared);
        dialog.dismiss();
    }
}
