/*
 * Builds a one-off chooser dialog: each ActionItem's string resource becomes a row, and tapping a
 * row runs that same item.
 */
package com.lorbevel.browser.activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A list of actions in a dialog; tapping one runs it.
 */
public final class BrowserDialog {

    private BrowserDialog() {
    }

    public abstract static class ActionItem {
        /**
         * A string resource id, turned into text with Activity.getString only when the dialog is
         * built.
         */
        final int title;

        public ActionItem(int title) {
            this.title = title;
        }

        public abstract void performAction();
    }

    public static void show(Activity activity, final ActionItem... items) {
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = activity.getString(items[i].title);
        }
        new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The rows are built in the same order as the items array, so which indexes it
                // directly.
                items[which].performAction();
            }
        }).show();
    }
}
