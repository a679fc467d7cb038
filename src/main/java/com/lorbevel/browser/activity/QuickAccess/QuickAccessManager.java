/*
 * Registers this install with the server, loads server-side settings and home content, and passes
 * the results to AppPreferences, AppDataRepository, LocalDatabase and an attached
 * QuickAccessListener. Attaching a listener starts the content-API and table-version requests;
 * each is guarded by a flag, so it is sent at most once per manager instance. startSync and
 * refreshBanners later load home content for whichever listener is attached then.
 * validateApplication sends a full or a short request depending on whether a stored app id exists;
 * on success it stores the returned id, starts a countdown that ends in a second validation call,
 * and registers for push topics and a token. Every request is asynchronous through
 * ResponseCallback, and most response handlers catch and print exceptions instead of passing them
 * on.
 */
package com.lorbevel.browser.activity.QuickAccess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorbevel.browser.activity.QuickAccess.listener.QuickAccessListener;
import com.lorbevel.browser.activity.helper.DesktopModeHelper;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ContentProviderBean;
import com.lorbevel.browser.beans.LaunchBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.ScandidCategoryBean;
import com.lorbevel.browser.beans.StateBean;
import com.lorbevel.browser.beans.ValidateAppBean;
import com.lorbevel.browser.beans.ValidateAppNewBean;
import com.lorbevel.browser.beans.VersionBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.fcm.FcmTokenRegistrar;
import com.lorbevel.browser.fcm.FcmTopicSubscriber;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.browser.utils.AppUtils;

import retrofit2.Response;
import com.lorbevel.browser.data.ApiCallbacks.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance shares one instance, but the constructor is public, so separately built instances
 * keep their own request flags, timer flags and listener.
 */
public class  QuickAccessManager {

    Context context;
    DesktopModeHelper dialogHelper;
    /**
     * Total device memory in whole megabytes as text, rebuilt on each validateApplication call.
     */
    StringBuffer memoryInfo;
    /**
     * Copied from preferences; 0 means the server has not yet assigned an id, which selects the
     * full validation request.
     */
    int appId;
    int serverVersion;
    // Flags to track if API calls have been made
    private boolean tableVersionRequested = false;
    /**
     * Both flags are set before their request is sent and are never reset, so a failed or rejected
     * response is not retried by this instance.
     */
    private boolean campaignRequested = false;
    String imei = "";
    String osVersion = "";
    String brand = "";
    String model = "";
    String screenSize = "";
    String gcmId = "";
    String downloadType = "";
    String referral = "";
    String customerName = "";
    String appVersion = "";
    String referralName = "";
    String deviceId = "";
    String stateName = "";
    String utmMedium = "";
    String utmTerm = "";
    String languageName = "";
    AppDataRepository repository;

    /**
     * Read by the countdown that validateApplication starts: if either flag is true at a tick, the
     * timer cancels itself, so onFinish and its follow-up validation call do not run.
     */
    public boolean timerStopped = false;
    public boolean timerPaused = false;
    /**
     * Milliseconds left at the latest tick, updated until the timer is stopped, paused or
     * finished.
     */
    public long remainingTime = 0;
    AppPreferences settings;
    QuickAccessListener listener;
    private static QuickAccessManager instance;

    public QuickAccessManager(Context context) {
        this.context = context;
        dialogHelper = new DesktopModeHelper();
        repository = AppDataRepository.getInstance(context);
        settings = AppPreferences.getInstance(context);
    }

    /**
     * Created lazily with the first context passed in; later calls return the same object and
     * ignore their context argument.
     */
    public static QuickAccessManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickAccessManager(context);
        }
        return instance;
    }

    private String className = QuickAccessManager.class.getName();

    /**
     * The pager registers once all its pages exist; it then gets the content APIs and the table
     * versions, and later the home content.
     */
    public final void attachListener(QuickAccessListener listener) {
        // The listener is stored first so that startSync and refreshBanners can reach it later; on
        // a second attach both fetches do nothing, because their flags are already set.
        this.listener = listener;
        fetchContentApis(listener);
        fetchTableVersions(listener);
    }

    /**
     * Clears only when the same object is passed, so an older listener detaching late cannot
     * remove a newer one.
     */
    public final void detachListener(QuickAccessListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Runs once the content APIs and the ads are ready. */
    public final void startSync() {
        // Uses the listener attached at this moment; if none is attached, fetchHomeContent still
        // sends the request but skips the callback.
        fetchHomeContent(listener);
    }

    public final void refreshBanners() {
        fetchHomeContent(listener);
    }

    /** Fetches the tab list; TabsConfigCallback replaces the cached and stored one. */
    public final void reloadTcData() {
        AppDataRepository.requestTabsConfig(new TabsConfigCallback(this), "open");
    }


    /**
     * Sends the version request at most once; on error code 0 it copies the table-version fields
     * into preferences, hands the old and new versions to the callback, and applies the min and
     * max app version to the helper.
     */
    public final void fetchTableVersions(final QuickAccessListener callback) {
        if (!tableVersionRequested) {
            tableVersionRequested = true;
            AppDataRepository.requestVersion(new ResponseCallback() {
                @Override
                public final void onResponse(final Response response) {
                    try {
                        final VersionBean versionBean = (VersionBean) response.body();
                        final VersionBean.TableVersion tableversion = versionBean.getTableVersion();
                        // tableversion is read before this check, so a null body throws into the
                        // catch below and nothing is stored.
                        if (versionBean.getError().intValue() == 0) {
                            settings.setAppLaunchPage(tableversion.getApp_launch_page().intValue());
                            settings.setPvLayout(tableversion.getPv_layout().intValue());
                            settings.setPvUrls(tableversion.getPv_urls());
                            settings.setFastDownload(tableversion.getFast_download().intValue());
                            settings.setDau2Timer(tableversion.getDau2_timer().intValue());
                            // This value becomes the home content type: fetchHomeContent requests
                            // campaigns when it is 0 and category carousels otherwise.
                            settings.setHomeContentType(tableversion.getScandid_carousel().intValue());
                            settings.setNewsOptions(tableversion.getNews_options());
                            // The ad-blocker and trend-item settings are overwritten only when the
                            // response carries them, so an absent field keeps the stored value;
                            // the numeric fields above call intValue() and an absent one throws,
                            // skipping every later step.
                            if (tableversion.getAdblocker() != null) {
                                settings.setAdBlockSupport(tableversion.getAdblocker());
                            }
                            if (tableversion.getTrendItems() != null && !tableversion.getTrendItems().isEmpty()) {
                                settings.setTrendItems(tableversion.getTrendItems());
                            }
                            // When no versions are stored, the callback gets an empty TableVersion
                            // instead of null as the old value.
                            VersionBean.TableVersion oldVersion = new VersionBean.TableVersion();
                            List<VersionBean.TableVersion> list = AppDataRepository.getVersions();
                            if (list.size() > 0) {
                                oldVersion = list.get(0);
                            }
                            if (callback != null) {
                                callback.onVersionChanged(oldVersion, tableversion);  // Provide the data to the callback
                            }

                            // The helper is reset before the new range is applied; onFailure also
                            // resets it, without applying a range.
                            dialogHelper.reset();
                            dialogHelper.applyVersionRange(context, tableversion.getMinAppVersion(), tableversion.getMaxAppVersion(), true, false);
                        } else {
                            new StringBuilder("getTableVersions Failed ").append(Integer.toString(versionBean.getError().intValue()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    dialogHelper.reset();
                }
            });
        }
    }


    /**
     * Sends the content-API request at most once; a non-zero error code returns without calling
     * onContentReady, while a successful but empty list keeps the existing APIs and still signals
     * ready.
     */
    public final void fetchContentApis(final QuickAccessListener callback) {
        if (!campaignRequested) {
            campaignRequested = true;
            AppDataRepository.requestContentApis(new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    try {
                        ContentProviderBean bean = (ContentProviderBean) response.body();
                        if (bean.getErrorCode().intValue() != 0) {
                            return;
                        }

                        ArrayList<ContentProviderBean.CPAPIs> cpApis = bean.getData();
                        if (cpApis != null && cpApis.size() > 0) {
                            // Both the in-memory list and the database table are cleared before
                            // saving, so the new list replaces the old one instead of being
                            // appended to it.
                            if (repository.getCpApis() != null && repository.getCpApis().size() > 0) {
                                repository.getCpApis().clear();
                            }
                            LocalDatabase.getInstance(context).clearCpApis();
                            repository.saveCpApis(context,cpApis);
                        }
                        if (callback != null) {
                            callback.onContentReady();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable th) {
                }
            }, "open");
        }
    }


    /**
     * Builds a validation request from preferences, the system and Build values, sends it, and on
     * error code 0 stores the returned app id, server version and customer name.
     */
    public final void validateApplication() {
        appId = this.settings.getAppId();
        serverVersion = this.settings.getServerVersion();
        deviceId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        gcmId = this.settings.getGcmId();
        imei = this.settings.getImei();
        appVersion = "2.1.0";
        osVersion = Build.VERSION.RELEASE;
        brand = Build.BRAND;
        model = Build.MODEL;
        memoryInfo = new StringBuffer();
        ActivityManager mActivityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (mActivityManager != null) {
            mActivityManager.getMemoryInfo(memInfo);
        }
        // totalMem is in bytes and dividing by 1048576 gives megabytes, for example 4294967296
        // bytes gives 4096; if no ActivityManager is available the value stays 0.
        memoryInfo.append(memInfo.totalMem / 1048576L);
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (defaultDisplay != null) {
            defaultDisplay.getMetrics(displayMetrics);
        }
        // For example, a 1080 by 2340 display gives "1080X2340"; with no display both metrics stay
        // 0 and the result is "0X0".
        screenSize = Integer.toString(displayMetrics.widthPixels) + "X" + Integer.toString(displayMetrics.heightPixels);
        downloadType = "download";
        customerName = "open";
        referral = this.settings.getReferrer();
        // A non-empty referrer always becomes referralName, but it replaces the default customer
        // name only when the stored UTM medium is exactly "storeurl".
        if (referral != null && referral.length() > 0) {
            referralName = referral;
            String medium = this.settings.getUtmMedium();
            if (medium != null && !medium.isEmpty() && medium.equals("storeurl")) {
                customerName = referral;
            }
        }
        stateName = this.settings.getStateName();
        languageName = this.settings.getLanguageName();
        utmMedium = this.settings.getUtmMedium();
        utmTerm = this.settings.getUtmTerm();
        ValidateAppBean reqBean = new ValidateAppBean();
        ValidateAppBean.Request dataRequest;
        // With no server id yet, the last request time is recorded and the full request with
        // device details is sent; otherwise a short request carries just the id, version, brand,
        // customer, token, IMEI, state and language.
        if (appId == 0) {
            this.settings.setLastRequestTime(System.currentTimeMillis());
            dataRequest = reqBean.new Request(Integer.valueOf(this.appId), deviceId, gcmId, imei, "", appVersion, model, brand, memoryInfo, screenSize, osVersion, downloadType, referralName, "", "", customerName, "", "", stateName, languageName, Integer.valueOf(serverVersion), utmMedium, utmTerm);
        } else {
            dataRequest = reqBean.new Request(Integer.valueOf(this.appId), appVersion, Integer.valueOf(serverVersion), brand, customerName, gcmId, imei, stateName, languageName);
        }
        AppDataRepository.validateApp(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    ValidateAppBean.Response bean = (ValidateAppBean.Response) response.body();
                    if (bean.getError() != 0) {
                        return;
                    }
                    settings.setAppId(bean.getData().getId().intValue());
                    settings.setServerVersion(bean.getData().getServerVersion().intValue());
                    settings.setCustomerName(bean.getData().getCustomerName());
                    // A returned id of 0 is stored and validateApplication runs again, which sends
                    // the full request anew, and this repeats for as long as the server keeps
                    // returning 0.
                    if (bean.getData().getId().intValue() == 0) {
                        validateApplication();
                    } else {
                        timerStopped = false;
                        timerPaused = false;
                        // The countdown lasts at least 30 seconds: a stored value of 10 becomes
                        // 30, that is 30000 ms, ticking every 1000 ms.
                        long timerSeconds = settings.getTimerSeconds();
                        if (timerSeconds < 30) {
                            timerSeconds = 30;
                        }
                        long milliTime = timerSeconds * 1000;
                        (new CountDownTimer(milliTime, 1000) {
                            @Override
                            public final void onTick(long millisUntilFinished) {
                                if (timerStopped || timerPaused) {
                                    cancel();
                                    return;
                                }
                                remainingTime = millisUntilFinished;
                            }

                            @Override
                            public final void onFinish() {
                                // The app id is read through the shared instance's preferences,
                                // which at this point hold the id stored by the successful
                                // response above.
                                QuickAccessManager quickAccessManager = QuickAccessManager.getInstance(context);
                                ValidateAppNewBean validateAppNewBean = new ValidateAppNewBean();
                                int appId = quickAccessManager.settings.getAppId();
                                ValidateAppNewBean.Request request = validateAppNewBean.new Request(appId);

                                AppDataRepository.validateAppNew(new ResponseCallback() {
                                    @Override
                                    public void onResponse(Response response) {
                                        final ValidateAppNewBean.Response body = (ValidateAppNewBean.Response) response.body();
                                        new StringBuilder("Response ").append(body);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                    }
                                }, request);

                            }
                        }).start();
                    }
                    // Topic subscriptions happen only for India.
                    if (settings.getCountry().equals("India")) {
                        new FcmTopicSubscriber(context);
                        FcmTopicSubscriber.subscribeTopic(settings.getLanguageTopic());
                        FcmTopicSubscriber.subscribeTopic(settings.getStateTopic());
                        FcmTopicSubscriber.subscribeName(settings.getStateName());
                        FcmTopicSubscriber.subscribeName(settings.getLanguageName());
                    }
                    // Token registration and onAppValidated run after every successful response,
                    // including when the id was 0 and validation was started again above, because
                    // that branch does not return.
                    final FcmTokenRegistrar fcmTokenRegistrar = new FcmTokenRegistrar(context);
                    fcmTokenRegistrar.register();
                    AppUtils.onAppValidated(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        }, dataRequest);
    }

    /**
     * Sends the stored app id with the referral topic and state name; only after the server
     * answers with error 0 does it subscribe to topics and store the state and referral, so a
     * failed call leaves preferences unchanged.
     */
    public final void submitStateAndReferral(final String stateTopic, final String languageTopic, final String referralTopic, final String stateName) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    final StateBean.Response bean = (StateBean.Response) response.body();
                    if (bean.getError() == 0) {
                        if (settings.getCountry().equals("India")) {
                            new FcmTopicSubscriber(context);
                            // languageTopic is used only for this subscription and is not part of
                            // the request sent to the server.
                            FcmTopicSubscriber.subscribeTopic(languageTopic);
                            FcmTopicSubscriber.subscribeTopic(stateTopic);
                            FcmTopicSubscriber.subscribeName(stateName);
                            FcmTopicSubscriber.subscribeName(referralTopic);
                        }
                        settings.setStateName(stateName);
                        settings.setReferral(referralTopic);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        };
        StateBean reqBean = new StateBean();
        // This local variable hides the field within this method; both come from
        // AppPreferences.getInstance(context).
        AppPreferences settings = AppPreferences.getInstance(context);
        int appId = settings.getAppId();
        StateBean.Request stateReq = reqBean.new Request(Integer.valueOf(appId), referralTopic, stateName);
        AppDataRepository.sendState(callback, stateReq);
    }

    /**
     * Sends the stored app id and the state name with a null referral; on error code 0 it
     * subscribes to the language topic and state name for India, then stores the state name for
     * any country.
     */
    public final void submitLanguageState(final String languageTopic, final String stateName) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    final StateBean.Response bean = (StateBean.Response) response.body();
                    if (bean.getError() == 0) {
                        if (settings.getCountry().equals("India")) {
                            new FcmTopicSubscriber(context);
                            FcmTopicSubscriber.subscribeTopic(languageTopic);
                            FcmTopicSubscriber.subscribeName(stateName);
                        }
                        settings.setStateName(stateName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        };
        final StateBean reqBean = new StateBean();
        AppPreferences settings = AppPreferences.getInstance(context);
        int appId = settings.getAppId();
        StateBean.Request stateReq = reqBean.new Request(Integer.valueOf(appId), null, stateName);
        AppDataRepository.sendLanguage(callback, stateReq);
    }

    /**
     * Reports a launch with the stored app id; neither the response nor a failure changes any
     * stored state.
     */
    public final void launchIntent() {
        final LaunchBean reqBean = new LaunchBean();
        int appId = this.settings.getAppId();
        repository = AppDataRepository.getInstance(context);
        LaunchBean.Request launchReq = reqBean.new Request(appId);
        AppDataRepository.reportLaunch(new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                try {
                    final LaunchBean.Response bean = (LaunchBean.Response) response.body();
                    if (bean.getError() == 0) {
                        new StringBuilder("LaunchIntent Success ").append(Integer.toString(bean.getError()));
                    } else {
                        new StringBuilder("LaunchIntent Error ").append(Integer.toString(bean.getError()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        }, launchReq);
    }

    /**
     * Sends the stored push token only when the server has already assigned an app id, so it does
     * nothing before the first successful validation.
     */
    public final void updateGcmToken() {
        gcmId = this.settings.getGcmId();
        appId = this.settings.getAppId();
        if (appId > 0) {
            final ValidateAppBean reqBean = new ValidateAppBean();
            ValidateAppBean.Request validateReq = reqBean.new Request(Integer.valueOf(appId), gcmId);
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    try {
                        final ValidateAppBean.Response bean = (ValidateAppBean.Response) response.body();
                        if (bean.getError() == 0) {
                            new StringBuilder("updateGCMToken Success ").append(Integer.toString(bean.getError()));
                        } else {
                            new StringBuilder("updateGCMToken Error ").append(Integer.toString(bean.getError()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            };
            // The last request time is recorded before sending, whatever the outcome of the call.
            settings.setLastRequestTime(System.currentTimeMillis());
            AppDataRepository.updateToken(callback, validateReq);
        }
    }

    /**
     * Chooses the request by the stored home content type: for 0 the campaign list goes to the
     * listener as the first argument with null as the second, otherwise the merged carousel list
     * goes as the second argument.
     */
    public final void fetchHomeContent(final QuickAccessListener callback) {
        if (this.settings.getHomeContentType() == 0) {
            AppDataRepository.requestCampaigns(new ResponseCallback() {

                @Override
                public final void onResponse(Response apiResponse) {
                    CampaignBean bean = (CampaignBean) apiResponse.body();
                    // A null body or a non-zero error code is skipped; this handler has no try
                    // block, so other exceptions thrown here are not caught by it.
                    if (bean != null && bean.getError().intValue() == 0) {
                        List data = bean.getData();
                        if (data != null && !data.isEmpty() && callback != null) {
                            callback.onCampaignDataLoaded(data, null);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        } else {
            AppDataRepository.requestCarouselData(new ResponseCallback() {
                public void onResponse(Response response) {
                    try {
                        List<ScandidBean.CarouselList> fullList = new ArrayList<>();
                        ScandidCategoryBean bean = (ScandidCategoryBean) response.body();
                        ScandidCategoryBean.CategoryWiseCarouselsBean categoryWiseCarouselsBean = bean.getCategoryWiseCarousels();

                        // Each category's items are tagged with a display label and appended in a
                        // fixed order; for example, 2 items in "All" and 3 in "Electronics" give a
                        // list whose first 2 entries are "All" and next 3 "Electronics". A missing
                        // category throws into the catch, so no list is delivered.
                        List<ScandidBean.CarouselList> all = categoryWiseCarouselsBean.getAll().getCarouselList();
                        for (int i = 0; i < all.size(); i++) {
                            all.get(i).setType("All");
                        }
                        fullList.addAll(all);

                        List<ScandidBean.CarouselList> electronics = categoryWiseCarouselsBean.getElectronics().getCarouselList();
                        for (int i = 0; i < electronics.size(); i++) {
                            electronics.get(i).setType("Electronics");
                        }
                        fullList.addAll(electronics);

                        List<ScandidBean.CarouselList> menFashion = categoryWiseCarouselsBean.getMenFashion().getCarouselList();
                        for (int i = 0; i < menFashion.size(); i++) {
                            menFashion.get(i).setType("Men's Fashion");
                        }
                        fullList.addAll(menFashion);

                        List<ScandidBean.CarouselList> womenFashion = categoryWiseCarouselsBean.getWomenFashion().getCarouselList();
                        for (int i = 0; i < womenFashion.size(); i++) {
                            womenFashion.get(i).setType("Women's Fashion");
                        }
                        fullList.addAll(womenFashion);

                        List<ScandidBean.CarouselList> mobiles = categoryWiseCarouselsBean.getMobiles().getCarouselList();
                        for (int i = 0; i < mobiles.size(); i++) {
                            mobiles.get(i).setType("Mobiles");
                        }
                        fullList.addAll(mobiles);

                        List<ScandidBean.CarouselList> kitchen = categoryWiseCarouselsBean.getHomeKitchen().getCarouselList();
                        for (int i = 0; i < kitchen.size(); i++) {
                            kitchen.get(i).setType("Home & Kitchen");
                        }
                        fullList.addAll(kitchen);

                        List<ScandidBean.CarouselList> toys = categoryWiseCarouselsBean.getKidsToys().getCarouselList();
                        for (int i = 0; i < toys.size(); i++) {
                            toys.get(i).setType("Kids & Toys");
                        }
                        fullList.addAll(toys);
                        // The listener is called only when at least one category returned items.
                        if (!fullList.isEmpty() && callback != null) {
                            callback.onCampaignDataLoaded(null, fullList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    }
}
