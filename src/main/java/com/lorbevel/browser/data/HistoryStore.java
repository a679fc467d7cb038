/*
 * Keeps visited pages in one SQLite table of url, title and time rows, inside a process-wide
 * singleton. Inserts stamp the wall-clock time, getUrls reads rows back ordered by that stamp, and
 * deleteHistory empties the table. All three methods synchronize on the one instance.
 */
package com.lorbevel.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Browsing history: one row per visited page, newest last. Pages add their visits; the clear-data
 * screen deletes them all.
 */
public final class HistoryStore extends SQLiteOpenHelper {

    private static final String TABLE = "history";
    private static HistoryStore instance;

    private HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    public static synchronized HistoryStore getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the long-lived singleton keeps no activity alive.
            instance = new HistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so revisiting a page adds another row and getUrls
        // can return the same URL many times.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addHistoryItem(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Visited URLs, newest first. */
    public synchronized String[] getUrls() {
        android.database.Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url"}, null, null, null, null, "time DESC");
        // Sized from the row count before reading, so an empty table gives a zero-length array,
        // never null.
        String[] urls = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            urls[i] = cursor.getString(0);
        }
        cursor.close();
        return urls;
    }

    public synchronized void deleteHistory() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
