/*
 * Builds one Retrofit ApiService lazily and rebuilds it only when the preferences' base URL
 * differs from the one it was built with. Each public method gets the service, creates one call
 * and hands it to enqueue, which forwards the result to a ResponseCallback. The callback receives
 * the raw Retrofit Response, so each caller reads the body and HTTP status itself.
 */
package com.lorbevel.browser.network;

import android.content.Context;

import com.lorbevel.browser.beans.LaunchBean;
import com.lorbevel.browser.beans.StateBean;
import com.lorbevel.browser.beans.ValidateAppBean;
import com.lorbevel.browser.beans.ValidateAppNewBean;
import com.lorbevel.browser.data.ApiCallbacks.ResponseCallback;
import com.lorbevel.browser.preferences.AppPreferences;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app backend. The base URL is read from the preferences (the debug
 * settings server switch writes it) on each call, so a changed setting takes effect at once.
 * Answers reach the callback on the main thread (Retrofit's Android callback executor).
 */
public class ApiClient {
    private static ApiClient instance;
    /**
     * Holds whatever context the first getInstance call passed; the contexts of later calls are
     * ignored.
     */
    private final Context context;
    /**
     * The URL the current service was built from, compared on each call to detect a changed
     * setting.
     */
    private String baseUrl;
    /**
     * Null until the first call to service().
     */
    private ApiService service;

    private ApiClient(Context context) {
        this.context = context;
    }

    /** The context may be null: the preferences instance is then the one another caller set up. */
    public static synchronized ApiClient getInstance(Context context) {
        // The class lock makes the null check and creation one step, so concurrent first calls
        // build only one client.
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Synchronized so two threads that see a changed URL do not both rebuild and race on the two
     * fields. For example, the service is built with URL A and the setting then becomes B. The
     * next call sees that B differs from A, stores B and builds a new service, while calls already
     * enqueued still go to A.
     */
    private synchronized ApiService service() {
        String url = AppPreferences.getInstance(context).getUrl();
        if (service == null || !url.equals(baseUrl)) {
            baseUrl = url;
            // Retrofit rejects a base URL whose path does not end in "/", so a setting without the
            // trailing slash throws IllegalArgumentException here.
            service = new Retrofit.Builder().baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(ApiService.class);
        }
        return service;
    }

    private static <T> void enqueue(Call<T> call, final ResponseCallback callback) {
        // Retrofit reports any HTTP reply, including 404 or 500, through onResponse; onFailure
        // carries only network errors and body conversion failures.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * requestVersion and loadVersions issue the same versions() call and differ only in name.
     */
    public void requestVersion(ResponseCallback callback) { enqueue(service().versions(), callback); }
    public void loadVersions(ResponseCallback callback) { enqueue(service().versions(), callback); }
    public void requestContentApis(ResponseCallback callback, String customer) { enqueue(service().contentApis(customer), callback); }
    public void validateApp(ResponseCallback callback, ValidateAppBean.Request request) { enqueue(service().validateApp(request), callback); }
    public void updateToken(ResponseCallback callback, ValidateAppBean.Request request) { enqueue(service().updateToken(request), callback); }
    public void validateAppNew(ResponseCallback callback, ValidateAppNewBean.Request request) { enqueue(service().validateAppNew(request), callback); }
    public void sendState(ResponseCallback callback, StateBean.Request request) { enqueue(service().state(request), callback); }
    public void sendLanguage(ResponseCallback callback, StateBean.Request request) { enqueue(service().language(request), callback); }
    public void reportLaunch(ResponseCallback callback, LaunchBean.Request request) { enqueue(service().launch(request), callback); }
    public void requestHomeItems(ResponseCallback callback, String customer) { enqueue(service().homeItems(customer), callback); }
    public void requestQuickServices(ResponseCallback callback, String customer) { enqueue(service().quickServices(customer), callback); }
    public void requestTopApps(ResponseCallback callback, String customer) { enqueue(service().topApps(customer), callback); }
    public void requestTopAppsNew(ResponseCallback callback, String customer) { enqueue(service().topAppsNew(customer), callback); }
    public void requestCampaigns(ResponseCallback callback) { enqueue(service().campaigns(), callback); }
    public void requestCarouselData(ResponseCallback callback) { enqueue(service().carousels(), callback); }
    public void requestCarouselSearch(ResponseCallback callback, String query) { enqueue(service().searchCarousels(query), callback); }
    public void requestTabsConfig(ResponseCallback callback, String customer) { enqueue(service().tabsConfig(customer), callback); }
    public void requestTopTabs(ResponseCallback callback, String customer) { enqueue(service().topTabs(customer), callback); }

    /** tokenRequest is the JSON text of the token request. */
    public void requestNewsToken(ResponseCallback callback, String tokenRequest) {
        // The media type names no charset, so OkHttp encodes the text as UTF-8.
        enqueue(service().pvToken(RequestBody.create(MediaType.parse("application/json"), tokenRequest)), callback);
    }

    /** The "pv" news of one language, by its id, for the token from requestNewsToken. */
    public void requestPublicVibeNews(ResponseCallback callback, Integer languageId, String accessToken) {
        enqueue(service().pvNews(languageId, accessToken), callback);
    }

    /** The "np" news of one language and topic; pages count from 1. */
    public void requestNewsPointNews(ResponseCallback callback, String language, String topic, int page) {
        enqueue(service().npNews(language, topic, page), callback);
    }
}
