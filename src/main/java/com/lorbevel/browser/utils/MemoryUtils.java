package com.lorbevel.browser.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device memory figures.
 */
public final class MemoryUtils {

    private MemoryUtils() {
    }

    /** Total RAM of the device in MB. */
    public static long getRamInMb(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }
}
