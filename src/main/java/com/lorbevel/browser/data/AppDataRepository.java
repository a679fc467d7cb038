/*
 * Keeps in-memory copies of server-provided content lists, backs them with LocalDatabase, forwards
 * network requests to ApiClient, and builds the mixed row lists the screen adapters display. A
 * request method asks the server and returns at once, with the answer going to a callback. The
 * caller then passes the parsed list to the matching save method, which swaps it into memory and
 * persists it on the database executor. The matching load method serves the memory copy, or reads
 * the database on the calling thread and fills memory from it. Build methods turn bean lists into
 * Object lists that mix beans, header labels, ad markers and loading markers in display order. All
 * instance state lives in one shared instance, and static database calls use the context stored by
 * the first getInstance call.
 */
package com.lorbevel.browser.data;

import android.content.Context;

import com.lorbevel.browser.activity.QuickAccess.News.NewsFeedAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.CampaignAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesPagerAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.ScandidAdapter;
import com.lorbevel.browser.activity.QuickAccess.Services.SubcategoryAdapter;
import com.lorbevel.browser.activity.QuickAccess.home.HomeAppsAdapter;
import com.lorbevel.browser.activity.QuickAccess.mall.MallAdapter;
import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsAdapter;
import com.lorbevel.browser.beans.AppItemBean;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ContentProviderBean;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.LaunchBean;
import com.lorbevel.browser.beans.NewsAdItemBean;
import com.lorbevel.browser.beans.NewsDataBean;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.beans.QuickServicesBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.StateBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.beans.TopTabsBean;
import com.lorbevel.browser.beans.ValidateAppBean;
import com.lorbevel.browser.beans.ValidateAppNewBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.network.ApiClient;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppDataRepository {

    // Singleton pattern: Ensures only one instance of AppDataRepository exists
    private static AppDataRepository instance;

    // Application context reference
    private static Context appContext;

    // Network client for server calls; obtained when the class loads, before a context is stored
    private static ApiClient apiClient = ApiClient.getInstance(appContext);

    // App configuration (news ad count, ad positions, ad variant); obtained before the constructor stores the context
    private AppPreferences config = AppPreferences.getInstance(appContext);

    // In-memory caches backed by the local database
    ArrayList<ContentProviderBean.CPAPIs> cpApis;      // Content Provider APIs
    ArrayList<HomeAppsBean.QuickAccess> homeQuickAccess; // Home screen quick access items
    ArrayList<QuickServicesBean.QuickAccess> quickServices; // Services tab items
    ArrayList<TopAppsBean.QuickAccess> topApps;        // Top apps
    ArrayList<TopAppsNewBean.QuickAccess> topAppsNew;  // Top apps (new format)
    ArrayList<NewsDataBean> newsItems;                 // News data items
    ArrayList<ScandidBean.CarouselList> carouselItems; // Scandid carousel data
    ArrayList<CampaignBean.CampaignData> campaignItems; // Campaign data
    ArrayList<TabsConfigBean.DataBean> tabsConfig;     // Tab configuration
    ArrayList<TopTabsBean.DataEntity> topTabs;         // Top tabs data

    private String tag = AppDataRepository.class.getSimpleName();

    /**
     * Private constructor to prevent direct instantiation
     * Initializes the cached collections and stores the context
     */
    private AppDataRepository(Context application) {
        // All ten caches start as empty lists and are later only cleared and refilled, never
        // reassigned, so each getter hands out the same list object for the instance's whole
        // lifetime.
        cpApis = new ArrayList<>();
        homeQuickAccess = new ArrayList<>();
        quickServices = new ArrayList<>();
        topApps = new ArrayList<>();
        topAppsNew = new ArrayList<>();
        newsItems = new ArrayList<>();
        carouselItems = new ArrayList<>();
        campaignItems = new ArrayList<>();
        tabsConfig = new ArrayList<>();
        topTabs = new ArrayList<>();

        // appContext is static, so this one assignment is what the static getVersions and the
        // instance method saveVersion later pass to LocalDatabase.
        this.appContext = application;
    }

    /**
     * Creates the instance lazily on the first call; the context given on that first call is the
     * one kept, and contexts passed on later calls are ignored.
     */
    public static AppDataRepository getInstance(Context application) {
        if (instance == null) {
            instance = new AppDataRepository(application);
        }
        return instance;
    }

    /**
     * Like every request method here, this only forwards to the shared ApiClient and returns at
     * once; the result arrives through responseCallback, and nothing is cached until the caller
     * hands the parsed list to the matching save method.
     */
    public static void requestContentApis(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestContentApis(responseCallback, customer);
    }

    /**
     * Returns the live cache list itself, so a caller that changes it changes what
     * getLaunchUrlByName searches.
     */
    public final ArrayList<ContentProviderBean.CPAPIs> getCpApis() {
        return cpApis;
    }

    /**
     * If the cache is empty it is first filled from the database on the calling thread. The name
     * match is exact and case-sensitive, the first match in list order wins, and null comes back
     * when no entry matches or both cache and database are empty.
     */
    public final String getLaunchUrlByName(Context context, String name) {
        if (cpApis == null || cpApis.size() == 0) {
            List<ContentProviderBean.CPAPIs> list =
                    LocalDatabase.getInstance(context).getCpApis();
            if (list != null && !list.isEmpty()) {
                cpApis.addAll(list);
            }
        }

        if (cpApis != null && cpApis.size() > 0)
            for (int i = 0; i < cpApis.size(); i++) {
                if (cpApis.get(i).getName().equals(name))
                    return cpApis.get(i).getLaunchUrl();
            }
        return null;
    }

    /**
     * Schedules the work on LocalDatabase's executor and returns true at once, before the cache
     * changes, so the result does not reflect the write. The task replaces the whole in-memory
     * list and writes to the database only when the list has items, so an empty list empties the
     * cache but leaves stored rows alone. Every other save method in this class repeats these
     * steps for its own cache.
     */
    public final boolean saveCpApis(Context context,
                                    final ArrayList<ContentProviderBean.CPAPIs> list) {

        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Clearing before adding makes this a replace rather than a merge, so rows from an
                // earlier save are not kept alongside the new ones.
                cpApis.clear();
                cpApis.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveCpApis(list);
                }
            }
        });
        return true;
    }

    /**
     * validateApp and updateToken take the same request type but go to different ApiClient calls.
     */
    public static void validateApp(ApiCallbacks.ResponseCallback responseCallback,
                                   ValidateAppBean.Request request) {
        apiClient.validateApp(responseCallback, request);
    }

    public static void updateToken(ApiCallbacks.ResponseCallback responseCallback,
                                   ValidateAppBean.Request request) {
        apiClient.updateToken(responseCallback, request);
    }

    // Call to Validate App New API
    public static void validateAppNew(ApiCallbacks.ResponseCallback responseCallback,
                                      ValidateAppNewBean.Request request) {
        apiClient.validateAppNew(responseCallback, request);
    }

    public static void sendState(ApiCallbacks.ResponseCallback responseCallback,
                                 StateBean.Request request) {
        apiClient.sendState(responseCallback, request);
    }

    public static void sendLanguage(ApiCallbacks.ResponseCallback responseCallback,
                                    StateBean.Request request) {
        apiClient.sendLanguage(responseCallback, request);
    }

    public final ArrayList<HomeAppsBean.QuickAccess> getHomeQuickAccess() {
        return homeQuickAccess;
    }

    public static void requestHomeItems(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestHomeItems(responseCallback, customer);
    }

    /**
     * getStateNames, getItemsByState and buildHomeItems' callers read the cache this fills, so
     * they see the new items only after the executor task has run.
     */
    public final boolean saveHomeQuickAccess(Context context,
                                             final ArrayList<HomeAppsBean.QuickAccess> list) {

        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                homeQuickAccess.clear();
                homeQuickAccess.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveHomeQuickAccess(list);
                }
            }
        });
        return true;
    }

    /**
     * Collects each non-empty state name once, in first-seen order; states "A", "", "B", "A" give
     * ["A", "B"]. An empty cache gives null rather than an empty list, while an empty list means
     * items exist but none has a state.
     */
    public final List<String> getStateNames() {
        List<String> list = new ArrayList<>();
        if (homeQuickAccess != null && !homeQuickAccess.isEmpty()) {
            for (int i = 0; i < homeQuickAccess.size(); i++) {
                if (homeQuickAccess.get(i).getStateName().length() != 0 &&
                        !list.contains(homeQuickAccess.get(i).getStateName())) {
                    list.add(homeQuickAccess.get(i).getStateName());
                }
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Keeps items whose state exactly equals stateName, in cache order. Items with an empty state
     * never match, even when stateName is "". An empty cache gives null, and no match gives an
     * empty list.
     */
    public final List<HomeAppsBean.QuickAccess> getItemsByState(String stateName) {
        List<HomeAppsBean.QuickAccess> list = new ArrayList<>();
        if (homeQuickAccess != null && !homeQuickAccess.isEmpty()) {
            for (int i = 0; i < homeQuickAccess.size(); i++) {
                if (homeQuickAccess.get(i).getStateName().length() != 0 &&
                        homeQuickAccess.get(i).getStateName().equals(stateName)) {
                    list.add(homeQuickAccess.get(i));
                }
            }
        } else
            list = null;
        return list;
    }

    /**
     * Builds the home screen item list with different item types for RecyclerView.
     * Combines quick access apps, state selector, and formatted news items with ads.
     * 
     * @param state the selected state name
     * @param quickApps list of quick access app items
     * @param newsItems list of news items to display
     * @return ArrayList of mixed item objects (apps, state header, news with ads)
     */
    public final ArrayList<Object> buildHomeItems(String state,
                                                  List<HomeAppsBean.QuickAccess> quickApps,
                                                  List<NewsAdItemBean> newsItems) {
        // index and count are reused by the loops below; count is reset in the second loop's
        // header.
        int index;
        int count;

        ArrayList<Object> items = new ArrayList<>();

        // Items without a state come first
        for (index = 0; quickApps != null && index < quickApps.size(); index++) {
            if (quickApps.get(index).getStateName().length() == 0
            ) {
                items.add(quickApps.get(index));
            }
        }

        // The state header follows all stateless apps and comes before any app of the selected
        // state.
        items.add(new HomeAppsAdapter.StateItem(state));

        // Only the first item of the selected state is added.
        for (index = 0, count = 0; quickApps != null && index < quickApps.size(); index++) {
            if (quickApps.get(index).getStateName().equals(state) &&
            count <= 0
            ) {
                items.add(new HomeAppsAdapter.QuickAccessItem(quickApps.get(index)));
                count++;
            }
        }

        // A plain String serves as the header row between the apps and the news.
        items.add("LATEST NEWS");

        // MAX_ADS bounds the insertion loop; each ad takes one entry of the comma-separated
        // positions string.
        int MAX_ADS = config.getNewsAdCount();
        String positions = config.getNewsAdPositions();

        // Process NewsData - Add AD positions
        if (newsItems != null) {

            // Ads are inserted into the caller's newsItems list itself, so calling this twice with
            // the same list inserts a second set of ads.
            ArrayList<Integer> adPositions = new ArrayList<>(MAX_ADS);
        
            // Parse ad positions from preferences
            for (String position : positions.split(",")) {
                try {
                    // An entry that is not an integer is skipped after its stack trace, which
                    // moves later values into earlier slots: "3,x,7" gives [3, 7], so ad 0 goes to
                    // 3 and ad 1 to 7.
                    adPositions.add(Integer.parseInt(position));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Insert ads at the configured positions
            for (int k = 0; k < MAX_ADS; k++) {
                // Positions index the list as it grows, so an earlier ad shifts later news down by
                // one. An ad is inserted only when the list is longer than its position, so never
                // at the very end. With positions [3, 7] and 10 news: ad 0 goes to index 3 (size
                // 11), and 11 > 7 puts ad 1 at 7. A position of 11 would be skipped.
                try {
                    // Get ad position from 'adPositions'
                    int position = adPositions.get(k);

                    // Ad item type depends on the news provider, which also picks the regional ad
                    NewsAdItemBean adItem = null;
                    // Only the provider "np", in any letter case, gives type 3. Every other value
                    // gives type 2. The last argument is the ad's index k.
                    if (config.getNewsProvider().equalsIgnoreCase("np")) {
                        adItem = new NewsAdItemBean(3, null, k);
                    } else {
                        adItem = new NewsAdItemBean(2, null, k);
                    }
                    
                    // Add AD only where the news list is long enough
                    if (newsItems.size() > position)
                        newsItems.add(position, adItem);
                } catch (IndexOutOfBoundsException exception) {
                    // Reached when adPositions has no entry for this k; every later k fails the
                    // same way, so once positions run out no more ads are added, while the loop
                    // still runs to MAX_ADS.
                    exception.printStackTrace();
                }
            }
        }

        // Add News to ListItems
        if (newsItems != null) {
            // News, now holding its ads, is copied after the header in its final order.
            for (index = 0; index < newsItems.size(); index++) {
                items.add(newsItems.get(index));
            }
        }

        // The list ends with a LoadingItem, and with the StateItem, the header string and this
        // item it is never empty.
        items.add(new HomeAppsAdapter.LoadingItem());

        return items;
    }

    /**
     * Builds services tab items with carousel at top.
     * Organizes carousel data (banners/ads) before quick services list.
     * 
     * @param services quick services for current configuration
     * @param banners promotional banner items
     * @param carousel carousel items
     * @return ArrayList with carousel data at position 0, then services
     */
    public static ArrayList<Object> buildServicesItems(List<QuickServicesBean.QuickAccess> services,
                                                       List<CampaignBean.CampaignData> banners,
                                                       List<ScandidBean.CarouselList> carousel) {

        // CarouselData sits at index 0 even when banners and carousel are both null; a null
        // services list gives a one-element list.
        ArrayList<Object> items = new ArrayList<>();

        // Add Carousel at 0 Position
        QuickServicesAdapter.CarouselData carouselData = new
                QuickServicesAdapter.CarouselData(
                banners,
                carousel
        );

        items.add(carouselData);

        // Add Quick Access Items
        for (int index = 0; services != null && index < services.size(); index++) {
            items.add(
                    new QuickServicesAdapter.QuickAccessWrapper(
                            services.get(index)
                    )
            );
        }

        return items;
    }
    
    /**
     * Retrieves the cached list of quick services from memory.
     * This is used for quick access to services without database queries.
     * 
     * @return ArrayList of QuickServicesBean.QuickAccess objects from memory cache
     */
    public final ArrayList<QuickServicesBean.QuickAccess> getQuickServices() {
        return quickServices;
    }

    /**
     * Initiates an API request to fetch quick services from the server.
     * 
     * @param responseCallback callback to handle the server response
     * @param customer the customer whose services the server lists
     */
    public static void requestQuickServices(ApiCallbacks.ResponseCallback responseCallback,
                                            String customer) {

        apiClient.requestQuickServices(responseCallback, customer);
    }

    /**
     * Same replace-then-persist steps as saveCpApis; loadQuickServices reads the cache it fills.
     */
    public final boolean saveQuickServices(Context context,
                                           final ArrayList<QuickServicesBean.QuickAccess> list) {

        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                quickServices.clear();
                quickServices.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveQuickServices(list);
                }
            }
        });
        return true;
    }

    /**
     * A non-empty cache is returned itself. Otherwise the database is read on the calling thread,
     * its rows are copied into the cache, and the database list, a different object from the
     * cache, is returned. A null or empty result leaves the cache empty and is passed back as is.
     */
    public final List<QuickServicesBean.QuickAccess> loadQuickServices(Context context) {
        List<QuickServicesBean.QuickAccess> list = null;
        if (quickServices != null && quickServices.size() > 0) {
            list = quickServices;
        } else {
            list = LocalDatabase.getInstance(context).getQuickServices();
            if (list != null && !list.isEmpty()) {
                quickServices.addAll(list);
            }
        }

        return list;
    }

    /**
     * Reads the subcategories of categoryId straight from the database, bypassing every cache, and
     * copies them into a new ArrayList so the caller can change the result without touching the
     * list LocalDatabase gave back.
     */
    public static List<QuickServicesBean.QuickAccess.SubcategoryBean> loadSubcategories (
            Context context, Integer categoryId
    ) throws SQLException {

        List<QuickServicesBean.QuickAccess.SubcategoryBean> list =
                LocalDatabase.getInstance(context).getSubcategories(categoryId);

        List<QuickServicesBean.QuickAccess.SubcategoryBean> retList = new ArrayList<>();

        for (QuickServicesBean.QuickAccess.SubcategoryBean bean : list ) {
            retList.add(bean);
        }
        return retList;
    }

    /**
     * Rows run title, each subcategory in order, then one ad marker; null items give just [title,
     * marker].
     */
    public static ArrayList<Object> buildSubcategoryItems(String categoryName,
                                                          List<QuickServicesBean.QuickAccess.SubcategoryBean> items) {

        ArrayList<Object> list = new ArrayList<>();
        // Add the header image
        list.add(new SubcategoryAdapter.SubcategoryTitle(categoryName));

        // Add Subcategories
        for (int index = 0; items != null && index < items.size(); index++) {
            list.add(items.get(index));
        }

        // Add Subcategory AD
        list.add(new SubcategoryAdapter.SubcategoryAdMarker());

        return list;
    }

    public final ArrayList<TopAppsBean.QuickAccess> getTopApps() {
        return topApps;
    }

    public final ArrayList<TopAppsNewBean.QuickAccess> getTopAppsNew() {
        return topAppsNew;
    }

    public static void requestTopApps(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestTopApps(responseCallback, customer);
    }

    public static void requestTopAppsNew(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestTopAppsNew(responseCallback, customer);
    }

    /**
     * Same replace-then-persist steps as saveCpApis; filterTopAppsByCategory and loadTopApps read
     * the cache it fills.
     */
    public final boolean saveTopApps(Context context,
                                     final ArrayList<TopAppsBean.QuickAccess> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                topApps.clear();
                topApps.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveTopApps(list);
                }
            }
        });
        return true;
    }

    /**
     * Same cache-or-database steps as loadQuickServices, with a raw List return type.
     */
    public final List loadTopApps(Context context) {
        List<TopAppsBean.QuickAccess> list = null;
        if (topApps != null && topApps.size() > 0) {
            list = topApps;
        } else {
            list = LocalDatabase.getInstance(context).getTopApps();
            if (list != null && !list.isEmpty())
                topApps.addAll(list);
        }
        return list;
    }

    /**
     * appItems holds the app rows; the field topAppsNew (the new-format cache) picks the layout.
     */
    public final ArrayList<Object> buildAppItems(int templateIndex, List<AppItemBean> appItems) {
        int index;
        ArrayList<Object> list = new ArrayList<>();
        // 0 builds the top apps layout and 1 the category layout; any other value returns an empty
        // list.
        switch (templateIndex) {
            case 0:     // Top Apps

                // A null appItems leaves the result empty for this layout.
                if (appItems != null && topAppsNew != null) {
                    // An empty new-format cache selects the older layout: only type 1 apps are
                    // listed and type 0 apps are left out.
                    if (topAppsNew.isEmpty()) {
                        int afterHowManyItems = 8;
                        int counter = 0;
                        for (index = 0; index < appItems.size(); index++) {

                            if (appItems.get(index).getType() == 1) {
                                // counter counts only kept type 1 apps, so one AdMarker goes right
                                // after the eighth; with 20 such apps the ad is at index 8 among
                                // 21 rows, and with fewer than eight there is no ad.
                                counter++;
                                list.add(appItems.get(index));

                                // "INSERT AD AFTER FIRST 8 ITEMS"
                                if (counter == afterHowManyItems) {
                                    list.add(new TopAppsAdapter.AdMarker());
                                }
                            }
                        }
                    } else {
                        // String Labels
                        String IN_APP = "SPONSORED APPS";
                        String OTHER = "OTHER APPS";

                        // Add In-App Label
                        list.add(new TopAppsAdapter.CategoryLabel(IN_APP));

                        // Add In-App Apps
                        for (index = 0; index < appItems.size(); index++) {
                            // New layout: sponsored label, every type 0 app, one AdMarker, other
                            // label, every type 1 app. The marker and both labels appear even when
                            // a group is empty, and apps of any other type appear in neither
                            // group.
                            if (appItems.get(index).getType() == 0) {
                                list.add(appItems.get(index));
                            }
                        }

                        // "INSERT AD"
                        list.add(new TopAppsAdapter.AdMarker());

                        // Add Other Label
                        list.add(new TopAppsAdapter.CategoryLabel(OTHER));

                        // Add External Apps
                        for (index = 0; index < appItems.size(); index++) {
                            if (appItems.get(index).getType() == 1) {
                                list.add(appItems.get(index));
                            }
                        }
                    }
                }

                break;

            case 1:         // Categories
                // Versions are read from the database on the calling thread; only the first row's
                // apps ad position is used, and without rows it stays 0, which puts the ad first.
                List<VersionBean.TableVersion> versions = getVersions();

                int adPosition = 0;

                if (versions != null && !versions.isEmpty())
                    adPosition = versions.get(0).getAppsAdPosition();
                
                // Only index 0 can add an in-app entry; a type 0 item anywhere else is not listed.
                if (appItems != null) {
                    // Add the first item if it is an in-app one
                    if (!appItems.isEmpty() && appItems.get(0).getType() == 0)
                        list.add(appItems.get(0));

                    // Fetch Category Items
                    for (index = 0; index < appItems.size(); index++) {
                        if (appItems.get(index).getType() == 1) {
                            // Each type 1 app adds its category as a plain String, once, in
                            // first-seen order; contains compares against the whole mixed list, so
                            // the leading app bean cannot collide with a category name.
                            String category = appItems.get(index).getAsOtherApp().getCategory();
                            if (!list.contains(category))
                                list.add(category);
                        }
                    }

                    int pos = adPosition;

                    // The ad position is capped at the list end. For [app, "Games", "Tools"] an
                    // adPosition of 5 becomes 3, putting the ad last, while 1 puts it between the
                    // app and "Games".
                    if (list.size() < pos)
                        pos = list.size();

                    list.add(pos, new TopAppsAdapter.AdMarker());
                }
                break;
        }
        return list;
    }

    /**
     * Exact, case-sensitive match on category, in cache order; items with an empty category never
     * match. An empty cache gives null and no match gives an empty list.
     */
    public final List<TopAppsBean.QuickAccess> filterTopAppsByCategory(String category) {
        List<TopAppsBean.QuickAccess> list = new ArrayList<>();
        if (topApps != null && !topApps.isEmpty()) {
            for (int i = 0; i < topApps.size(); i++) {
                if (topApps.get(i).getCategory().length() != 0 &&
                        topApps.get(i).getCategory().equals(category))
                    list.add(topApps.get(i));
            }
        } else
            list = null;
        return list;
    }

    /**
     * Same replace-then-persist steps as saveCpApis; buildAppItems checks the cache it fills to
     * pick its layout.
     */
    public final boolean saveTopAppsNew(Context context,
                                        final ArrayList<TopAppsNewBean.QuickAccess> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                topAppsNew.clear();
                topAppsNew.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveTopAppsNew(list);
                }
            }
        });
        return true;
    }

    /**
     * Same cache-or-database steps as loadQuickServices, with a raw List return type.
     */
    public final List loadTopAppsNew(Context context) {
        List<TopAppsNewBean.QuickAccess> list = null;
        if (topAppsNew != null && topAppsNew.size() > 0) {
            list = topAppsNew;
        } else {
            list = LocalDatabase.getInstance(context).getTopAppsNew();
            if (list != null && !list.isEmpty())
                topAppsNew.addAll(list);
        }
        return list;
    }

    /**
     * synchronized covers only scheduling the task; the database write runs later on the executor,
     * using the context stored by the first getInstance call.
     */
    public final synchronized void saveVersion(final VersionBean.TableVersion version) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(appContext);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                localDb.saveVersion(version);
            }
        });
    }

    /**
     * Static, yet it reads the context the constructor stored, so it needs getInstance to have run
     * first; the database is read on the calling thread.
     */
    public static List<VersionBean.TableVersion> getVersions() {
        return LocalDatabase.getInstance(appContext).getVersions();
    }

    /**
     * Clears stored data only; the in-memory caches keep their contents until their own save or
     * clear methods run.
     */
    public final synchronized void clearCachedData(Context application) {
        LocalDatabase.getInstance(application).clearCachedData();
    }

    public static void requestVersion(ApiCallbacks.ResponseCallback responseCallback) {
        apiClient.requestVersion(responseCallback);
    }

    public static void requestPublicVibeNews(ApiCallbacks.ResponseCallback responseCallback,
                                             Integer languageId, String accessToken) {
        apiClient.requestPublicVibeNews(responseCallback, languageId, accessToken);
    }

    /**
     * page is passed through unchanged, so the caller tracks which page of the topic comes next.
     */
    public static void requestNewsPointNews(ApiCallbacks.ResponseCallback responseCallback,
                                            String language, String topic, int page) {
        apiClient.requestNewsPointNews(responseCallback, language, topic, page);
    }

    public static void requestNewsToken(ApiCallbacks.ResponseCallback responseCallback, String tokenRequest) {
        apiClient.requestNewsToken(responseCallback, tokenRequest);
    }

    public static void reportLaunch(ApiCallbacks.ResponseCallback responseCallback, LaunchBean.Request request) {
        apiClient.reportLaunch(responseCallback, request);
    }

    public final ArrayList<NewsDataBean> getNews() {
        return newsItems;
    }

    /**
     * Same replace-then-persist steps as saveCpApis, but takes any List rather than an ArrayList.
     */
    public final boolean saveNews(Context context, final List<NewsDataBean> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                newsItems.clear();
                newsItems.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveNews(list);
                }
            }
        });
        return true;
    }

    /**
     * Both the memory list and the database table are cleared on the calling thread, unlike
     * saveNews, whose work runs on the executor.
     */
    public final void clearNews(Context context) {
        if (newsItems != null && newsItems.size() > 0) {
            newsItems.clear();
        }

        LocalDatabase.getInstance(context).clearNews();
    }

    public static void loadVersions(ApiCallbacks.ResponseCallback responseCallback) {
        apiClient.loadVersions(responseCallback);
    }

    /**
     * Same replace-then-persist steps as saveCpApis; loadCarousel reads the cache it fills.
     */
    public final boolean saveCarousel(Context context, final List<ScandidBean.CarouselList> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                carouselItems.clear();
                carouselItems.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveCarousel(list);
                }
            }
        });
        return true;
    }

    /**
     * Same cache-or-database steps as loadQuickServices.
     */
    public final List<ScandidBean.CarouselList> loadCarousel(Context context) {
        List<ScandidBean.CarouselList> list = null;
        if (carouselItems != null && carouselItems.size() > 0) {
            list = carouselItems;
        } else {
            list = LocalDatabase.getInstance(context).getCarousel();
            if (list != null && !list.isEmpty())
                carouselItems.addAll(list);
        }
        return list;
    }

    /**
     * Clears memory and then the database, both on the calling thread.
     */
    public final void clearCarousel(Context context) {
        if (carouselItems != null && carouselItems.size() > 0) {
            carouselItems.clear();
        }

        LocalDatabase.getInstance(context).clearCarousel();
    }

    /**
     * A single ad marker follows the first item only; three items give [c0, marker, c1, c2], and a
     * null or empty list gives no rows and no marker.
     */
    public static ArrayList<Object> buildCarouselItems(List<ScandidBean.CarouselList> carousel) {
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; carousel != null && i < carousel.size(); i++) {
            items.add( carousel.get(i) );
            if (i == 0)
                items.add(
                    new ScandidAdapter.ScandidAdMarker()
                );
        }
        return items;
    }

    /**
     * Campaigns come first, then carousel items, then the ad marker if one is requested; null
     * lists add nothing, so with no data and shouldInsertAd set the result is just the marker.
     */
    public static ArrayList<Object> buildCampaignItems(
            List<CampaignBean.CampaignData> campaigns,
            List<ScandidBean.CarouselList> carousel,
            boolean shouldInsertAd
    ) {
        ArrayList<Object> items = new ArrayList<>();

        if (campaigns != null)
            items.addAll(campaigns);

        if (carousel != null)
            items.addAll(carousel);

        if (shouldInsertAd) {
            items.add(
                    new QuickServicesPagerAdapter.AdMarker()
            );
        }

        return items;
    }

    public static void requestCampaigns(ApiCallbacks.ResponseCallback responseCallback) {
        apiClient.requestCampaigns(responseCallback);
    }

    public static void requestCarouselData(ApiCallbacks.ResponseCallback responseCallback) {
        apiClient.requestCarouselData(responseCallback);
    }

    public static void requestCarouselSearch(ApiCallbacks.ResponseCallback responseCallback, String query) {
        apiClient.requestCarouselSearch(responseCallback, query);
    }

    /**
     * Same replace-then-persist steps as saveCpApis; loadCampaigns reads the cache it fills.
     */
    public final boolean saveCampaigns(Context context, final List<CampaignBean.CampaignData> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                campaignItems.clear();
                campaignItems.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveCampaigns(list);
                }
            }
        });
        return true;
    }

    /**
     * Same cache-or-database steps as loadQuickServices.
     */
    public final List<CampaignBean.CampaignData> loadCampaigns(Context context) {
        List<CampaignBean.CampaignData> list = null;
        if (campaignItems != null && campaignItems.size() > 0) {
            list = campaignItems;
        } else {
            list = LocalDatabase.getInstance(context).getCampaigns();
            if (list != null && !list.isEmpty())
                campaignItems.addAll(list);
        }
        return list;
    }

    public final void clearCampaigns(Context context) {
        if (campaignItems != null && campaignItems.size() > 0) {
            campaignItems.clear();
        }

        LocalDatabase.getInstance(context).clearCampaigns();
    }

    public static ArrayList<Object> buildMixedItems(List<CampaignBean.CampaignData> campaigns,
                                                    List<ScandidBean.CarouselList> carousel) {
        ArrayList<Object> items = new ArrayList<>();
        // Each of the first four items is followed by an AdSlot numbered 0 to 3, and later items
        // get none; six campaigns give 10 rows.
        if (campaigns != null) {
            for (int i = 0; i < campaigns.size(); i++) {
                items.add( campaigns.get(i) );
                if (i < 4)
                    items.add( new CampaignAdapter.AdSlot(i));
            }
        }
        else if (carousel != null) {
                // Carousel items are used only when campaigns is null; an empty but non-null
                // campaign list gives an empty result even when carousel has items.
                for (int i = 0; i < carousel.size(); i++) {
                    items.add( carousel.get(i) );
                    if (i < 4)
                        items.add( new CampaignAdapter.AdSlot(i));
                }
            }
        return items;
    }

    // Tabs Config
    public static void requestTabsConfig(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestTabsConfig(responseCallback, customer);
    }

    public final ArrayList<TabsConfigBean.DataBean> getTabsConfig() {
        return tabsConfig;
    }

    /**
     * Same cache-or-database steps as loadQuickServices.
     */
    public final List<TabsConfigBean.DataBean> loadTabsConfig(Context context) {
        List<TabsConfigBean.DataBean> list = null;
        if (tabsConfig != null && tabsConfig.size() > 0) {
            list = tabsConfig;
        } else {
            list = LocalDatabase.getInstance(context).getTabsConfig();
            if (list != null && !list.isEmpty())
                tabsConfig.addAll(list);
        }
        return list;
    }

    /**
     * Same replace-then-persist steps as saveCpApis; loadTabsConfig and getTabsConfig read the
     * cache it fills.
     */
    public final boolean saveTabsConfig(Context context,
                                        final ArrayList<TabsConfigBean.DataBean> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                tabsConfig.clear();
                tabsConfig.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveTabsConfig(list);
                }
            }
        });
        return true;
    }

    // Top Tabs

    public static void requestTopTabs(ApiCallbacks.ResponseCallback responseCallback, String customer) {
        apiClient.requestTopTabs(responseCallback, customer);
    }

    public final ArrayList<TopTabsBean.DataEntity> getTopTabs() {
        return topTabs;
    }

    /**
     * Same replace-then-persist steps as saveCpApis; loadTopTabs and getTopTabs read the cache it
     * fills.
     */
    public final boolean saveTopTabs(Context context, final List<TopTabsBean.DataEntity> list) {
        final LocalDatabase localDb =
                LocalDatabase.getInstance(context);

        LocalDatabase.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                topTabs.clear();
                topTabs.addAll(list);
                if (list != null && list.size() > 0) {
                    localDb.saveTopTabs(list);
                }
            }
        });
        return true;
    }

    /**
     * Same cache-or-database steps as loadQuickServices.
     */
    public final List<TopTabsBean.DataEntity> loadTopTabs(Context context) {
        List<TopTabsBean.DataEntity> list = null;
        if (topTabs != null && topTabs.size() > 0) {
            list = topTabs;
        } else {
            list = LocalDatabase.getInstance(context).getTopTabs();
            if (list != null && !list.isEmpty())
                topTabs.addAll(list);
        }
        return list;
    }

    /**
     * Works on the given list, not the cache, and ignores letter case, so "Mall" matches "mall".
     * Items with an empty category never match. A null or empty input gives null, and no match
     * gives an empty list.
     */
    public static List<TopTabsBean.DataEntity> filterTopTabsByCategory(String category, List<TopTabsBean.DataEntity> items) {
        List<TopTabsBean.DataEntity> list = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getCategory().length() != 0 &&
                        items.get(i).getCategory().equalsIgnoreCase(category))
                    list.add(items.get(i));
            }
        } else {
            list = null;
        }
        return list;
    }

    public static List<Object> buildTopTabItems(List<TopTabsBean.DataEntity> items) {
        List<Object> cards = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            // Banners first, then the remaining items
            for (int index = 0; index < items.size(); index++) {
                // Two passes put every banner (is_banner 1) before every regular app (is_banner
                // 0), each group in input order; items with any other is_banner value are left
                // out.
                if (items.get(index).getIs_banner() == 1)
                    cards.add(new MallAdapter.BannerItem(items.get(index)));
            }
            // With banners b1 and b2 and apps a1 and a2 in the order a1, b1, a2, b2, the cards
            // come out b1, b2, a1, a2.
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).getIs_banner() == 0)
                    cards.add(new MallAdapter.AppItem(items.get(index)));
            }
        }
        return cards;
    }

    /**
     * The news items are copied in order, followed by a single loading marker as the final row.
     */
    public static ArrayList<Object> buildNewsItems(List<NewsPointBean.ItemsEntity> items) {
        ArrayList<Object> list = new ArrayList<>();
        list.addAll(items);
        list.add(new NewsFeedAdapter.LoadingMarker());
        return list;
    }


}
