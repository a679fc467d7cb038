/*
 * Clears history through the fragment's history store on the application executor and closes the
 * dialog immediately. Once the clear is done, the worker sends code 1 to messageHandler so the
 * message shows on the main thread.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Dialog;
import android.view.View;

import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.util.DataCleaner;

final class HistoryConfirmClickListener implements View.OnClickListener {
    final ClearDataFragment fragment;
    final Dialog dialog;

    HistoryConfirmClickListener(ClearDataFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        BrowserApplication.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {

                // With no attached activity the clear is skipped, yet code 1 is still sent and the
                // message still appears.
                if (fragment.getActivity() != null) {
                    DataCleaner.clearHistory(fragment.getActivity(), fragment.historyDatabase);
                }

                // 1: history cleared
                fragment.messageHandler.sendEmptyMessage(1);
            }
        });
        dialog.dismiss();
    }
}
