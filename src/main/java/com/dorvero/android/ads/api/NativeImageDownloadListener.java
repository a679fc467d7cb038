/*
 * Callbacks that ImageLoader calls on the main thread when its downloads end.
 */
package com.dorvero.android.ads.api;

interface NativeImageDownloadListener {
    void onTaskDone();

    void onTaskError();
}
