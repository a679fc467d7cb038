package com.dorvero.android.ads.util;

import java.io.File;

/**
 * A folder of the app's cache holding files the SDK wrote.
 */
public final class DiskLruCache {

    private final File directory;

    DiskLruCache(File directory) {
        this.directory = directory;
    }

    public String getHTMLFilePath(String fileName) {
        return new File(directory, fileName).getAbsolutePath();
    }
}
