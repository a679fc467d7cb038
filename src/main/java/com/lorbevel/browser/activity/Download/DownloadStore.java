/*
 * Hands a page's downloads to the system DownloadManager and reads the list back from it.
 * getInstance builds one store on the application context, so no caller's activity is kept alive
 * by it. download queues one request per call, and getDownloads runs an unfiltered query against
 * the same manager.
 */
package com.lorbevel.browser.activity.Download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import com.lorbevel.browser.model.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's downloads, kept by the system DownloadManager: pages' downloads are handed to it,
 * and the list is read back from it.
 */
public class DownloadStore {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static DownloadStore instance;
    private final DownloadManager manager;

    private DownloadStore(Context context) {
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Synchronized so two threads asking at once still get a single store; the context of any
     * later call is ignored.
     */
    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore(context.getApplicationContext());
        }
        return instance;
    }

    public void download(String url, String userAgent, String contentDisposition, String mimeType) {
        // Uri.parse does no checking; the DownloadManager.Request constructor throws
        // IllegalArgumentException for a URI that is not HTTP or HTTPS.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimeType);
        // The notification title is the file name guessed from the URL, the Content-Disposition
        // header and the MIME type.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        // The notification stays visible after the download has completed.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        manager.enqueue(request);
    }

    public List<DownloadItem> getDownloads() {
        List<DownloadItem> items = new ArrayList<>();
        // An empty Query sets no filter, so every row the manager returns is read.
        Cursor cursor = manager.query(new DownloadManager.Query());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One item per row: the list size is the row count, and 0 when the cursor is null
                // or empty.
                items.add(new DownloadItem());
            }
            cursor.close();
        }
        return items;
    }
}
