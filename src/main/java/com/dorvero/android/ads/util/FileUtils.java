package com.dorvero.android.ads.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    /**
     * Writes content to fileName in the SDK's cache folder; null when it cannot be written.
     */
    public static DiskLruCache saveFileInCache(String content, String fileName, Context context) {
        File directory = new File(context.getCacheDir(), "vmax");
        try {
            directory.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(directory, fileName));
            out.write(content.getBytes("UTF-8"));
            out.close();
            return new DiskLruCache(directory);
        } catch (IOException e) {
            return null;
        }
    }
}
