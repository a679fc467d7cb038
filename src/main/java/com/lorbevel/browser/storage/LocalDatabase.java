/*
 * Keeps the server's lists offline in SQLite. Each list has its own table, and each row holds one
 * item's JSON plus an optional parent id. Every public save and get goes through the private save
 * and read, which share one Gson and lock on the single instance, so a save and a read never
 * interleave. A get returns items in insertion order. Because save only appends, replacing a list
 * takes a clear followed by a save.
 */
package com.lorbevel.browser.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ContentProviderBean;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.NewsDataBean;
import com.lorbevel.browser.beans.QuickServicesBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.beans.TopTabsBean;
import com.lorbevel.browser.beans.VersionBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SQLite copy of every list fetched from the server, one table per list, one row per item (the
 * item as JSON, in server order). Saves append: callers clear a table before saving a new list.
 * Writes from AppDataRepository run on the single-thread executor.
 */
public class LocalDatabase extends SQLiteOpenHelper {
    /**
     * Table names; each must also be listed in TABLES, or onCreate will not create it and reset
     * will not empty it.
     */
    private static final String CP_APIS = "cp_apis", HOME_ITEMS = "home_items",
            QUICK_SERVICES = "quick_services", SUBCATEGORIES = "subcategories", TOP_APPS = "top_apps",
            TOP_APPS_NEW = "top_apps_new", VERSIONS = "versions", NEWS = "news", CAROUSEL = "carousel",
            CAMPAIGNS = "campaigns", TABS_CONFIG = "tabs_config", TOP_TABS = "top_tabs";
    private static final String[] TABLES = {CP_APIS, HOME_ITEMS, QUICK_SERVICES, SUBCATEGORIES,
            TOP_APPS, TOP_APPS_NEW, VERSIONS, NEWS, CAROUSEL, CAMPAIGNS, TABS_CONFIG, TOP_TABS};

    private static LocalDatabase instance;
    /**
     * A single worker thread, so writes submitted to it run one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    private LocalDatabase(Context context) {
        // Schema version 1; onCreate builds the tables on first open, and onUpgrade runs only if
        // this number is raised.
        super(context, "quick_access.db", null, 1);
    }

    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the cached instance does not hold on to an
            // activity.
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // Every table has the same three columns: an AUTOINCREMENT id that records insertion
            // order, category_id (NULL except in subcategories), and the item's JSON.
            db.execSQL("CREATE TABLE " + table
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, json TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the whole list in one transaction. If an insert throws, endTransaction runs without
     * setTransactionSuccessful and none of the rows are kept. An empty list adds nothing.
     */
    private synchronized void save(String table, List<?> list, Integer categoryId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object item : list) {
                ContentValues values = new ContentValues();
                // A null categoryId is stored as SQL NULL.
                values.put("category_id", categoryId);
                values.put("json", gson.toJson(item));
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private synchronized <T> ArrayList<T> read(String table, Class<T> type, String selection, String[] args) {
        ArrayList<T> list = new ArrayList<>();
        // Sorting by _id returns items in insertion order, which is the server order that save
        // preserves.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Each row is parsed back with the same Gson, so the class passed in must match
                // the bean type that was saved.
                list.add(gson.fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private <T> ArrayList<T> read(String table, Class<T> type) {
        return read(table, type, null, null);
    }

    /**
     * Deleting with a null where clause removes every row. AUTOINCREMENT ids keep rising
     * afterwards, so new rows still sort after any earlier ones.
     */
    private synchronized void clear(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /** Empties every table (a server switch). */
    public synchronized void reset() {
        // Clears each table while holding the instance lock, so no read or save runs partway
        // through the reset.
        for (String table : TABLES) {
            clear(table);
        }
    }

    /**
     * Drops the cached news pages once a new version is stamped; the other lists are replaced by
     * their own refetch and stay for offline use.
     */
    public synchronized void clearCachedData() {
        clear(NEWS);
    }

    /**
     * Each list gets a save, a get and a clear on one table; a replacement list must be cleared
     * first, or it is appended after the old rows.
     */
    public void saveCpApis(List<ContentProviderBean.CPAPIs> list) { save(CP_APIS, list, null); }
    public ArrayList<ContentProviderBean.CPAPIs> getCpApis() { return read(CP_APIS, ContentProviderBean.CPAPIs.class); }
    public void clearCpApis() { clear(CP_APIS); }

    public void saveHomeQuickAccess(List<HomeAppsBean.QuickAccess> list) { save(HOME_ITEMS, list, null); }
    public ArrayList<HomeAppsBean.QuickAccess> getQuickAccessItems() { return read(HOME_ITEMS, HomeAppsBean.QuickAccess.class); }
    public void clearQuickAccessItems() { clear(HOME_ITEMS); }

    /** Each service's subcategories are stored under its id. */
    public synchronized void saveQuickServices(List<QuickServicesBean.QuickAccess> list) {
        // Saves the services first, then the subcategories of each service whose list is non-null.
        // For example, service id 5 with 3 subcategories adds 3 rows with category_id 5. The lock
        // is held throughout, so a reader never sees services without their subcategories.
        save(QUICK_SERVICES, list, null);
        for (QuickServicesBean.QuickAccess item : list) {
            if (item.getSubcategories() != null) {
                save(SUBCATEGORIES, item.getSubcategories(), item.getID());
            }
        }
    }
    public ArrayList<QuickServicesBean.QuickAccess> getQuickServices() { return read(QUICK_SERVICES, QuickServicesBean.QuickAccess.class); }
    /**
     * Empties both tables together, so no subcategory rows are left under services that are gone.
     */
    public synchronized void clearQuickServices() {
        clear(QUICK_SERVICES);
        clear(SUBCATEGORIES);
    }

    /**
     * Turns the platform's unchecked SQLException into the checked java.sql one, so callers must
     * handle a failed query. A null id becomes the text "null", which matches no integer
     * category_id.
     */
    public List<QuickServicesBean.QuickAccess.SubcategoryBean> getSubcategories(Integer categoryId) throws SQLException {
        try {
            return read(SUBCATEGORIES, QuickServicesBean.QuickAccess.SubcategoryBean.class,
                    "category_id = ?", new String[]{String.valueOf(categoryId)});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public void saveTopApps(List<TopAppsBean.QuickAccess> list) { save(TOP_APPS, list, null); }
    public ArrayList<TopAppsBean.QuickAccess> getTopApps() { return read(TOP_APPS, TopAppsBean.QuickAccess.class); }
    public void deleteTopApps() { clear(TOP_APPS); }

    public void saveTopAppsNew(List<TopAppsNewBean.QuickAccess> list) { save(TOP_APPS_NEW, list, null); }
    public ArrayList<TopAppsNewBean.QuickAccess> getTopAppsNew() { return read(TOP_APPS_NEW, TopAppsNewBean.QuickAccess.class); }
    public void deleteTopAppsNew() { clear(TOP_APPS_NEW); }

    /** Only the current version is kept, so row 0 is always the last one saved. */
    public synchronized void saveVersion(VersionBean.TableVersion version) {
        clear(VERSIONS);
        List<VersionBean.TableVersion> list = new ArrayList<>();
        list.add(version);
        save(VERSIONS, list, null);
    }
    public ArrayList<VersionBean.TableVersion> getVersions() { return read(VERSIONS, VersionBean.TableVersion.class); }

    public void saveNews(List<NewsDataBean> list) { save(NEWS, list, null); }
    public ArrayList<NewsDataBean> getNewsItems() { return read(NEWS, NewsDataBean.class); }
    public void clearNews() { clear(NEWS); }

    public void saveCarousel(List<ScandidBean.CarouselList> list) { save(CAROUSEL, list, null); }
    public ArrayList<ScandidBean.CarouselList> getCarousel() { return read(CAROUSEL, ScandidBean.CarouselList.class); }
    public void clearCarousel() { clear(CAROUSEL); }

    public void saveCampaigns(List<CampaignBean.CampaignData> list) { save(CAMPAIGNS, list, null); }
    public ArrayList<CampaignBean.CampaignData> getCampaigns() { return read(CAMPAIGNS, CampaignBean.CampaignData.class); }
    public void clearCampaigns() { clear(CAMPAIGNS); }

    public void saveTabsConfig(List<TabsConfigBean.DataBean> list) { save(TABS_CONFIG, list, null); }
    public ArrayList<TabsConfigBean.DataBean> getTabsConfig() { return read(TABS_CONFIG, TabsConfigBean.DataBean.class); }
    public void clearTabsConfig() { clear(TABS_CONFIG); }

    public void saveTopTabs(List<TopTabsBean.DataEntity> list) { save(TOP_TABS, list, null); }
    public ArrayList<TopTabsBean.DataEntity> getTopTabs() { return read(TOP_TABS, TopTabsBean.DataEntity.class); }
    public void clearTopTabs() { clear(TOP_TABS); }
}
