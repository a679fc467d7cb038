/*
 * Clears cookies on the application executor and dismisses the dialog at once, before that work
 * finishes. The worker then sends code 2 to the fragment's messageHandler, which shows the result
 * on the main thread.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.util.DataCleaner;

final class CookiesConfirmClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    CookiesConfirmClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        BrowserApplication.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {

                // If the fragment has detached by now, clearing is skipped but code 2 is still
                // sent.
                Context context = fragment.getActivity();
                if (context != null) {
                    DataCleaner.clearCookies(context);
                }

                // 2: cookies cleared
                fragment.messageHandler.sendEmptyMessage(2);
            }
        });
        dialog.dismiss();
    }
}
