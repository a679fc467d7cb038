/*
 * Closes the clear-cache confirmation dialog without clearing anything. The fragment passes in the
 * dialog it built, and only that dialog is dismissed.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;

final class CacheCancelClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    CacheCancelClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
