/*
 * Answers capability questions mostly by asking the PackageManager whether any activity resolves a
 * probe intent; only the picture-storage check looks at the API level and a permission instead.
 */
package com.dorvero.android.ads.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

/**
 * Whether the device has an activity for an intent or a feature.
 */
public final class IntentUtils {

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        // Flag 0 applies no MATCH_DEFAULT_ONLY filter, so any matching activity counts.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isIntentActivityAvailable(Context context, String url) {
        // A null url answers false without querying.
        return url != null && deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isTelAvailable(Context context) {
        return deviceCanHandleIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    }

    public static boolean isSmsAvailable(Context context) {
        return deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
    }

    public static boolean isCalendarAvailable(Context context) {
        // Two probes, one by the event MIME type and one by the events content URI; either match
        // counts.
        return deviceCanHandleIntent(context, new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"))
                || deviceCanHandleIntent(context, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
    }

    public static boolean isStorePictureSupported(Context context) {
        // From Android 10 (API 29) no permission is checked; below it the write-storage permission
        // must be granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Utility.isPermitted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isBrowserAvailable(Context context) {
        // Probes with a view intent for a bare http address.
        return isIntentActivityAvailable(context, "http://");
    }
}
