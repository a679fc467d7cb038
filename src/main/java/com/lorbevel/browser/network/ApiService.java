/*
 * Declares the backend calls as a Retrofit interface. Each method returns a Call, and nothing is
 * sent until the caller executes or enqueues it. GET methods carry their inputs as query
 * parameters, mostly the customer name. POST methods send a request bean as the body, converted by
 * whatever converter the Retrofit instance was built with. Paths have no leading slash, so they
 * resolve under the base URL's path instead of replacing it.
 */
package com.lorbevel.browser.network;

import com.lorbevel.browser.beans.AccessTokenBean;
import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ContentProviderBean;
import com.lorbevel.browser.beans.HomeAppsBean;
import com.lorbevel.browser.beans.LaunchBean;
import com.lorbevel.browser.beans.NewsPointBean;
import com.lorbevel.browser.beans.PublicVibeBean;
import com.lorbevel.browser.beans.QuickServicesBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.beans.ScandidCategoryBean;
import com.lorbevel.browser.beans.StateBean;
import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.beans.TopAppsBean;
import com.lorbevel.browser.beans.TopAppsNewBean;
import com.lorbevel.browser.beans.TopTabsBean;
import com.lorbevel.browser.beans.ValidateAppBean;
import com.lorbevel.browser.beans.ValidateAppNewBean;
import com.lorbevel.browser.beans.VersionBean;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Endpoints of the app backend, relative to the base URL from the preferences. */
public interface ApiService {
    @GET("versions")
    Call<VersionBean> versions();

    @GET("contentapis")
    Call<ContentProviderBean> contentApis(@Query("customer") String customer);

    /**
     * Uses the same request and response types as updateToken, so one request bean can drive
     * either call.
     */
    @POST("validateapp")
    Call<ValidateAppBean.Response> validateApp(@Body ValidateAppBean.Request request);

    @POST("updatetoken")
    Call<ValidateAppBean.Response> updateToken(@Body ValidateAppBean.Request request);

    @POST("validateappnew")
    Call<ValidateAppNewBean.Response> validateAppNew(@Body ValidateAppNewBean.Request request);

    /**
     * Uses the same request and response types as language; only the path differs.
     */
    @POST("state")
    Call<StateBean.Response> state(@Body StateBean.Request request);

    @POST("language")
    Call<StateBean.Response> language(@Body StateBean.Request request);

    @POST("launch")
    Call<LaunchBean.Response> launch(@Body LaunchBean.Request request);

    @GET("homeitems")
    Call<HomeAppsBean> homeItems(@Query("customer") String customer);

    @GET("quickservices")
    Call<QuickServicesBean> quickServices(@Query("customer") String customer);

    @GET("topapps")
    Call<TopAppsBean> topApps(@Query("customer") String customer);

    @GET("topappsnew")
    Call<TopAppsNewBean> topAppsNew(@Query("customer") String customer);

    @GET("campaigns")
    Call<CampaignBean> campaigns();

    @GET("carousels")
    Call<ScandidCategoryBean> carousels();

    /**
     * Retrofit URL-encodes the search text into the q parameter.
     */
    @GET("carousels/search")
    Call<ScandidBean> searchCarousels(@Query("q") String query);

    @GET("tabsconfig")
    Call<TabsConfigBean> tabsConfig(@Query("customer") String customer);

    @GET("toptabs")
    Call<TopTabsBean> topTabs(@Query("customer") String customer);

    /**
     * Takes a raw RequestBody, which Retrofit sends as given, with the media type the caller set,
     * without passing it through the converter.
     */
    @POST("pv/token")
    Call<AccessTokenBean.Response> pvToken(@Body RequestBody body);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null languageId or token
     * drops that parameter from the URL.
     */
    @GET("pv/news")
    Call<PublicVibeBean> pvNews(@Query("languageId") Integer languageId, @Query("token") String accessToken);

    /**
     * page is a primitive int, so it is always present in the query, unlike the nullable
     * parameters above.
     */
    @GET("np/news")
    Call<NewsPointBean> npNews(@Query("language") String language, @Query("topic") String topic, @Query("page") int page);
}
