/*
 * Wraps one SharedPreferences file as typed getters and setters. Each accessor is bound to a fixed
 * key and returns its default while that key is unset. Every access goes through prefs(), which
 * opens the file lazily from whatever context getInstance last installed. So a context, either the
 * running application or a non-null argument, must be known before the first read or write.
 * Setters use apply(), so a later read sees the new value at once while the disk write happens in
 * the background.
 */
package com.lorbevel.browser.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorbevel.browser.app.BrowserApplication;

import java.util.List;

/**
 * The app's settings, user picks, registration data and remote config, kept in SharedPreferences.
 * Setters write through. They live in the running application's context (else the one given); a
 * null one (a class-load-time caller) gets the same instance, which reads them once a context is known.
 */
public class AppPreferences {
    /**
     * File name of the store; changing it would start from empty settings, because the old file
     * would no longer be read.
     */
    private static final String NAME = "browser_preferences";
    /**
     * The single shared object; getInstance creates it on the first call and afterwards only swaps
     * its context.
     */
    private static AppPreferences instance;
    private Context context;
    /**
     * Cached handle for the file opened from context; it is set back to null whenever the context
     * changes, so the next access reopens the file.
     */
    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Picks the context in this order: the running application, then the argument's application
     * context, then the argument itself. For example, a call from an activity before the
     * application instance exists stores that activity's application context. If all of these are
     * null, the current context is left as it is and the same instance is returned.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Created with a null context, so a call made at class-load time with no context still
            // gets the object that later calls fill in.
            instance = new AppPreferences(null);
        }
        Context app = BrowserApplication.getInstance();
        if (app == null) {
            app = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        // Compares by identity: the context is swapped and the cached handle dropped only when a
        // different object arrives. Repeated calls with the same application context therefore
        // keep the open file.
        if (app != null && instance.context != app) {
            instance.context = app;
            instance.prefs = null;
        }
        return instance;
    }

    /**
     * Opens the file on first use with MODE_PRIVATE, which makes it private to this app.
     */
    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private String str(String key, String def) { return prefs().getString(key, def); }
    /**
     * The read helpers return the default when a key is unset; reading a key that was stored with
     * another type throws ClassCastException from SharedPreferences.
     */
    private int num(String key, int def) { return prefs().getInt(key, def); }
    private boolean flag(String key, boolean def) { return prefs().getBoolean(key, def); }
    /**
     * Each setter opens its own editor and calls apply(), so several setters in a row are separate
     * asynchronous writes, not one batch.
     */
    private void put(String key, String value) { prefs().edit().putString(key, value).apply(); }
    private void put(String key, int value) { prefs().edit().putInt(key, value).apply(); }
    private void put(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

    public void commit() { prefs().edit().commit(); }

    // Server and registration
    /** Base URL of the app backend, written by the debug settings server switch. */
    public String getUrl() { return str("url", "https://live.service.example/"); }
    public void setUrl(String url) { put("url", url); }
    public int getServerIndex() { return num("server_index", 1); }
    public void setServerIndex(int index) { put("server_index", index); }
    public int getAppId() { return num("app_id", 0); }
    public void setAppId(int appId) { put("app_id", appId); }
    public int getServerVersion() { return num("server_version", 0); }
    public void setServerVersion(int version) { put("server_version", version); }
    public void setCustomerName(String name) { put("customer_name", name); }
    public String getGcmId() { return str("gcm_id", ""); }
    public void setGcmId(String gcmId) { put("gcm_id", gcmId); }
    public String getImei() { return str("imei", ""); }
    public String getAdvertisingId() { return str("advertising_id", ""); }
    public String getReferrer() { return str("referrer", ""); }
    public String getReferral() { return str("referral", ""); }
    public void setReferral(String referral) { put("referral", referral); }
    public String getUserId() { return str("user_id", ""); }
    public String getUtmMedium() { return str("utm_medium", ""); }
    public String getUtmTerm() { return str("utm_term", ""); }
    public String getLanguageTopic() { return str("language_topic", ""); }
    public String getStateTopic() { return str("state_topic", ""); }
    /**
     * Reads the int that setDau2Timer stores under the same key and widens it to long; returns 30
     * when unset.
     */
    public long getTimerSeconds() { return num("dau2_timer", 30); }
    /**
     * Written with putLong because the put helpers have no long overload; no getter in this class
     * reads this key back.
     */
    public void setLastRequestTime(long time) { prefs().edit().putLong("last_request_time", time).apply(); }

    // Region, state and language
    public String getCountry() { return str("country", ""); }
    public void setCountry(String country) { put("country", country); }
    public void setRegion(int region) { put("region", region); }
    public String getCurrentRegion() { return str("current_region", ""); }
    public void setCurrentRegion(String region) { put("current_region", region); }
    public String getRegionName() { return str("region_name", ""); }
    public String getStateName() { return str("state_name", ""); }
    public void setStateName(String name) { put("state_name", name); }
    public String getSelectedState() { return str("selected_state", ""); }
    public void setSelectedState(String state) { put("selected_state", state); }
    /** Home news language. */
    public String getLanguage() { return str("language", "Hindi"); }
    public void setLanguage(String language) { put("language", language); }
    public String getLanguageName() { return str("language_name", ""); }
    public void setLanguageName(String name) { put("language_name", name); }
    /** News tab language; "" until a default is chosen. */
    public String getNewsLanguage() { return str("news_language", ""); }
    public void setNewsLanguage(String language) { put("news_language", language); }
    public boolean isNewsLanguageChanged() { return flag("news_language_changed", false); }
    public void setNewsLanguageChanged(boolean changed) { put("news_language_changed", changed); }

    // News
    public String getPartner() { return str("partner", "pv"); }
    public String getNewsProvider() { return str("news_provider", "pv"); }
    /**
     * The default is built on each call from the current getUrl() plus "post/", so until
     * news_base_url is stored it follows any server switch. For example, a base URL ending in api/
     * gives one ending in api/post/.
     */
    public String getNewsBaseUrl() { return str("news_base_url", getUrl() + "post/"); }
    public int getNewsViewMode() { return num("news_view_mode", 1); }
    public String getAccessToken() { return str("access_token", ""); }
    public void setAccessToken(String token) { put("access_token", token); }
    public String getSecretKey() { return str("secret_key", ""); }
    public String getLastFetchDate() { return str("last_fetch_date", ""); }
    public void setLastFetchDate(String date) { put("last_fetch_date", date); }

    // Ads
    public int getNewsAdCount() { return num("news_ad_count", 2); }
    public String getNewsAdPositions() { return str("news_ad_positions", "3,7"); }
    /**
     * Declared as Integer but read as an int, so it is never null. The setter unboxes its
     * argument, so passing null throws NullPointerException.
     */
    public Integer getAdBlockSupport() { return num("ad_block_support", 0); }
    public void setAdBlockSupport(Integer support) { put("ad_block_support", support.intValue()); }
    public boolean isAdBlockEnabled() { return flag("ad_block", false); }
    public void setAdBlockEnabled(boolean enabled) { put("ad_block", enabled); }

    // Remote config
    public void setAppLaunchPage(int page) { put("app_launch_page", page); }
    public void setPvLayout(int layout) { put("pv_layout", layout); }
    public void setPvUrls(String urls) { put("pv_urls", urls); }
    public void setFastDownload(int value) { put("fast_download", value); }
    /**
     * Writes the key that getTimerSeconds reads.
     */
    public void setDau2Timer(int value) { put("dau2_timer", value); }
    public void setNewsOptions(String options) { put("news_options", options); }
    /**
     * Stores the list as a Gson JSON array string, for example ["a","b"]; a reader has to parse it
     * back as JSON.
     */
    public void setTrendItems(List<String> items) { put("trend_items", new Gson().toJson(items)); }
    public int getHomeContentType() { return num("home_content_type", 0); }
    public void setHomeContentType(int type) { put("home_content_type", type); }

    // Quick-access screens
    public boolean isFirstLaunch() { return flag("first_launch", true); }
    /**
     * Only ever writes false; no method here sets the flag back to true, so isFirstLaunch returns
     * true again only if the key is removed.
     */
    public void setFirstLaunchDone() { put("first_launch", false); }
    public boolean isGroupByCategory() { return flag("group_by_category", false); }
    public void setGroupByCategory(boolean group) { put("group_by_category", group); }
    public boolean isThemeColorEnabled() { return flag("theme_color_enabled", false); }
    /**
     * The colour is kept as text and defaults to "-1"; it is written by setThemeColor under Main
     * screen.
     */
    public String getThemeColor() { return str("theme_color", "-1"); }
    public int getThemeColorIndex() { return num("theme_color_index", 0); }
    public void setThemeColorIndex(int index) { put("theme_color_index", index); }

    // Browser options
    public boolean isTermsAccepted() { return flag("terms_accepted", false); }
    public void setTermsAccepted(boolean accepted) { put("terms_accepted", accepted); }
    public int getPrivateBrowsingMode() { return num("private_mode", 0); }
    public void setPrivateBrowsingMode(int mode) { put("private_mode", mode); }
    /**
     * The Boolean is autoboxed from the stored boolean, so it is never null.
     */
    public Boolean isPowerSavingEnabled() { return flag("power_saving", false); }
    public void setPowerSavingEnabled(boolean enabled) { put("power_saving", enabled); }
    public int getSavedBrightness() { return num("brightness", 128); }
    public void setSavedBrightness(int brightness) { put("brightness", brightness); }
    /**
     * Reads the same fast_download key that setFastDownload writes, so the slider variant is that
     * remote value, or 0 when unset.
     */
    public int getSliderVariant() { return num("fast_download", 0); }
    public boolean isNightModeEnabled() { return flag("night_mode", false); }
    public void setNightModeEnabled(boolean enabled) { put("night_mode", enabled); }
    public boolean isDesktopModeEnabled() { return flag("desktop_mode", false); }
    public boolean isDimEnabled() { return flag("dim", false); }
    public boolean isAcceptCookies() { return flag("accept_cookies", true); }
    /**
     * The tab is stored as a string and defaults to "1".
     */
    public String getLastTab() { return str("last_tab", "1"); }
    public void setLastTab(String tab) { put("last_tab", tab); }
    public void setSearchActive(boolean active) { put("search_active", active); }

    // Debug settings
    public int getUserAgentMode() { return num("user_agent_mode", 1); }
    public void setUserAgentMode(int mode) { put("user_agent_mode", mode); }
    public String getCustomUserAgent() { return str("custom_user_agent", ""); }
    public void setCustomUserAgent(String agent) { put("custom_user_agent", agent); }
    public String getQuickAccessUrl() { return str("quick_access_url", "https://www.google.com"); }
    public void setQuickAccessUrl(String url) { put("quick_access_url", url); }
    public boolean isNativeAdsEnabled() { return flag("native_ads", true); }
    public void setNativeAdsEnabled(boolean enabled) { put("native_ads", enabled); }
    public boolean isIntAdsEnabled() { return flag("int_ads", true); }
    public void setIntAdsEnabled(boolean enabled) { put("int_ads", enabled); }
    public boolean isJavaScriptEnabled() { return flag("javascript", true); }
    public void setJavaScriptEnabled(boolean enabled) { put("javascript", enabled); }
    public boolean isLeakCanaryEnabled() { return flag("leak_canary", false); }
    public void setLeakCanaryEnabled(boolean enabled) { put("leak_canary", enabled); }
    public boolean isDuplicateNotificationEnabled() { return flag("duplicate_notification", false); }
    public void setDuplicateNotificationEnabled(boolean enabled) { put("duplicate_notification", enabled); }

    // Main screen
    public void setThemeColor(String color) { put("theme_color", color); }
    public void setThemeColorEnabled(boolean enabled) { put("theme_color_enabled", enabled); }
    public void setDesktopModeEnabled(boolean enabled) { put("desktop_mode", enabled); }
}
