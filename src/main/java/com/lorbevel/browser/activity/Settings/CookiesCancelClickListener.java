/*
 * Closes the clear-cookies confirmation dialog without clearing anything. The fragment passes in
 * the dialog it built, and only that dialog is dismissed.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;

final class CookiesCancelClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    CookiesCancelClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
