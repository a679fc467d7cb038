package com.lorbevel.browser.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sizes a dialog's window to most of the screen width, so every popup of the app has the same
 * width. Runs before or after show().
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void configureDialog(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        window.setLayout((int) (metrics.widthPixels * 0.9f), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
