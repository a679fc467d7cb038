package com.lorbevel.browser.activity.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Shows one dialog at a time: a loading dialog, or the notice that this app version is outside the
 * range the server supports.
 */
public class DialogHelper {
    private Dialog dialog;

    public void show(Context context, String message) {
        dismiss();
        dialog = ProgressDialog.show(context, null, message, true);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void reset() {
        dismiss();
    }

    /**
     * Returns whether the installed version lies within [min, max]; a null bound is open. Outside
     * it, and when showNotice is set and the context is an Activity, an update notice is shown.
     */
    public boolean applyVersionRange(Context context, String min, String max, boolean showNotice, boolean cancelable) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        boolean inRange = version == null
                || ((min == null || compare(version, min) >= 0) && (max == null || compare(version, max) <= 0));
        if (!inRange && showNotice && context instanceof Activity) {
            dialog = new AlertDialog.Builder(context).setMessage("This version is no longer supported. Please update the app.")
                    .setCancelable(cancelable).show();
        }
        return inRange;
    }

    /** Compares dotted version strings number by number ("2.10" is after "2.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
