package com.lorbevel.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.beans.AdsWhiteListBean;
import com.lorbevel.browser.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ad blocker's two domain lists: hosts whose ads are blocked and whitelisted domains where
 * nothing is blocked. Both are fetched from the server ("hosts" and "whitelist", each a
 * {"data":[{"domain":...}]} reply) when its table version changes, and kept in SQLite. The user
 * can remove whitelisted domains in settings. Browsing tabs ask isBlocked for each request.
 */
public final class AdsWhiteListStore extends SQLiteOpenHelper {

    private static final String WHITELIST = "whitelist";
    private static final String HOSTS = "hosts";
    private static AdsWhiteListStore instance;
    private final Context context;

    private AdsWhiteListStore(Context context) {
        super(context, "adblock.db", null, 1);
        this.context = context;
    }

    public static synchronized AdsWhiteListStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdsWhiteListStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + WHITELIST + " (domain TEXT)");
        db.execSQL("CREATE TABLE " + HOSTS + " (domain TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A new list on each call, so the caller may remove from it. */
    public synchronized List<AdsWhiteListBean> getWhiteList() {
        List<AdsWhiteListBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(WHITELIST, new String[]{"domain"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(new AdsWhiteListBean(cursor.getString(0)));
        }
        cursor.close();
        return list;
    }

    public synchronized void removeDomain(String domain) {
        getWritableDatabase().delete(WHITELIST, "domain = ?", new String[]{domain});
    }

    /**
     * Whether a page on pageHost may not load from host: host or a domain above it is in the hosts
     * list, and neither pageHost nor a domain above it is whitelisted.
     */
    public synchronized boolean isBlocked(String pageHost, String host) {
        return listed(HOSTS, host) && !listed(WHITELIST, pageHost);
    }

    private boolean listed(String table, String host) {
        if (host == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + table + " WHERE domain = ? OR ? LIKE '%.' || domain", new String[]{host, host});
        boolean listed = cursor.moveToFirst();
        cursor.close();
        return listed;
    }

    public void reloadHosts() {
        reload(HOSTS);
    }

    public void reloadWhiteList() {
        reload(WHITELIST);
    }

    /** Fetches the list named like its table on the shared executor and replaces the table. */
    private void reload(final String table) {
        final String url = AppPreferences.getInstance(context).getUrl() + table;
        BrowserApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    JsonObject body = new Gson().fromJson(response.body().string(), JsonObject.class);
                    AdsWhiteListBean[] domains = new Gson().fromJson(body.get("data"), AdsWhiteListBean[].class);
                    replace(table, domains);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private synchronized void replace(String table, AdsWhiteListBean[] domains) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(table, null, null);
        for (AdsWhiteListBean bean : domains) {
            ContentValues values = new ContentValues();
            values.put("domain", bean.getDomain());
            db.insert(table, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
