/*
 * Sends an ad request through an AdRequester and turns the response into an ad controller,
 * choosing its kind from the response headers. Before choosing, the response callback saves the
 * universal and store headers to SharedPreferences. It then checks, in order: native mediation,
 * other mediation, native markup, HTML markup, VAST markup, any other non-empty body as HTML, and
 * finally no fill. The result is left in the public fields adObject, adMarkup, responseHeaders and
 * isMediation. loadRecommendedAd and cancel reuse the requester that requestAd creates, so they do
 * nothing until requestAd has run.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvero.android.ads.common.AdObject;
import com.dorvero.android.ads.common.NativeAdController;
import com.dorvero.android.ads.common.data.cache.CacheManager;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.network.AdRequest;
import com.dorvero.android.ads.network.AdRequester;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests ads and builds the matching ad object (native, mediation, MRAID/HTML
 * or VAST) from the markup and headers of the response.
 */
public final class AdRequestManager implements Constants.AdDataManager {

    Context context;
    String adSpot;
    /**
     * Set true by either mediation branch and false by every VMAX-rendered branch; left unchanged
     * on no fill.
     */
    public boolean isMediation;
    /**
     * Trimmed response body, assigned only in the two mediation branches.
     */
    public String adMarkup = null;

    public boolean isNativeMediation = false;

    public AdObject.FillListener adListener = null;
    public Map<String, String> responseHeaders = null;

    /**
     * Controller built for the latest response; replaced on each fill.
     */
    public AdObject adObject;

    VmaxAdView adView;
    private AdRequester adRequester;

    /**
     * Holds the browserUA argument of requestAd, which is handed to every MRAID/HTML controller.
     */
    String extraParam;


    /**
     * Stores adView, context, adSpot and browserUA in fields before starting the request, because
     * both the response callback and the error listener read them back later. Inside the callback,
     * a bare adView is the captured parameter, while AdRequestManager.this.adView is the field,
     * which a later requestAd call would replace.
     */
    public final void requestAd(String adSpot, Context context,final int slotType, final VmaxAdView adView, String site, int requestFormat, boolean enableTestAdEnv, String adsize, String adtype, String category, final AdObject.FillListener adListener, int maxad, String customKeyValues, Map<String, String> appInfoMap, String appName, Map<String, String> userInfoMap, String browserUA, boolean oat, String iurl, String refurl) {
        this.adView = adView;
        adRequester = new AdRequester();
        this.context = context;
        this.extraParam = browserUA;
        this.adSpot = adSpot;
        adRequester.setAppName(appName);
        adRequester.requestAd(context, slotType, new AdRequest.ResponseListener() {
            @Override
            public final void onResponse(Object responseObject, Map headers) {
                String response = (String) responseObject;
                try{
                    // A null body or header map returns at once, with no listener or error
                    // callback.
                    if (response == null || headers == null)
                        return;
                // An empty body still runs through the branches below, so a mediation header can
                // still produce a controller when the body is empty.
                if(response.isEmpty())
                    AdRequestManager.this.adView.isNoFill = true;
                else
                    AdRequestManager.this.adView.isNoFill = false;


                Utility.showDebugLog("vmax", "Response headers for adspot="+AdRequestManager.this.adSpot+" = ");

                if(headers!= null)
                    Utility.longInfo(headers.toString());
                Utility.showDebugLog("vmax", "Response for adspot="+AdRequestManager.this.adSpot+" ");
                if(response!= null)
                    Utility.longInfo(response);


                // storing vmaxSdk ad_header for universal header.
                {
                    // Merges the universal header into the stored JSON under
                    // ad.header.universal-storage, keeping any other keys already under ad and
                    // header. Example result:
                    // {"ad":{"header":{"universal-storage":{"X-VSERV-UNIVERSAL":"<value>","extractTime":<ms>}}}}.
                    boolean updateAdheaderFlag = headers.containsKey("X-VSERV-UNIVERSAL");
                    try {
                        if(updateAdheaderFlag) {
                            JSONObject gepJson = new JSONObject();
                            gepJson.put("X-VSERV-UNIVERSAL", headers.get("X-VSERV-UNIVERSAL"));
                            gepJson.put("extractTime", System.currentTimeMillis());

                            // save GEP header locally.
                            SharedPreferences preferences = AdRequestManager.this.context.getSharedPreferences("data_pref", Context.MODE_PRIVATE);
                            JSONObject oldGep;
                            JSONObject oldGepjson_ad = null;
                            JSONObject oldGepjson_headers = null;
                            if (preferences.contains("ad_header")) {
                                oldGep = new JSONObject(preferences.getString("ad_header", null));
                                if (oldGep.has("ad")) {
                                    oldGepjson_ad = oldGep.optJSONObject("ad");
                                    if (oldGepjson_ad.has("header")) {
                                        oldGepjson_headers = oldGepjson_ad.optJSONObject("header");
                                    }
                                }
                            } else {
                                oldGep = new JSONObject();
                                oldGepjson_ad = new JSONObject();
                                oldGepjson_headers = new JSONObject();
                            }
                            oldGepjson_headers.put("universal-storage", gepJson);
                            oldGepjson_ad.put("header", oldGepjson_headers);
                            oldGep.put("ad", oldGepjson_ad);
                            // The merged object is re-parsed from its string form, and that same
                            // string is both committed and broadcast.
                            JSONObject tobeSavedGep = new JSONObject(oldGep.toString());
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("ad_header", tobeSavedGep.toString());
                            editor.commit();
                            Utility.sendDataBroadCast(AdRequestManager.this.context, tobeSavedGep.toString());
                        }
                    }catch (Exception e){
                        // Any failure, such as a stored value that is not JSON, is only logged,
                        // and classification of the response still goes ahead.
                        e.printStackTrace();
                    }
                }

                // X-VSERV-STORE GEP data.
                {
                    boolean validGep = headers.containsKey("X-VSERV-STORE");
                    if(validGep) {
                        SharedPreferences pref = AdRequestManager.this.context.getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();

                        // An empty header value is saved as "blank_header", so the key is still
                        // written even when the header has no content.
                        editor.putString("X-VSERV-STORE", TextUtils.isEmpty((String)headers.get("X-VSERV-STORE"))?"blank_header": (String)headers.get("X-VSERV-STORE"));

                        editor.commit();
                    }
                }
                // The mediation header is tested before X-VSERV-MARKUP, so a response that carries
                // both is handled as mediation.
                if (headers.containsKey("X-VSERV-MEDIATION") && isNativeMediationResponse(headers)) {

                    Utility.showDebugLog("vmax_" + AdRequestManager.this.adSpot, "Vmax Mediation Native AD.");
                    isMediation = true;
                    isNativeMediation = true;

                    adView.setAdMarkupType(1);
                    adMarkup = response.trim();
                    responseHeaders = headers;
                    AdRequestManager.this.adListener = adListener;
                    adObject = new NativeAdController(adMarkup, headers, adListener, adView, true);
                    // The listener gets null rather than the markup, which stays in adMarkup and
                    // in the controller.
                    adListener.onAdReceived(null);

                }else if (headers.containsKey("X-VSERV-MEDIATION") ) {

                    Utility.showDebugLog("vmax_" + AdRequestManager.this.adSpot, "Vmax Non-native Mediation AD");
                    isMediation = true;
                    adMarkup = response.trim();
                    responseHeaders = headers;
                    AdRequestManager.this.adListener = adListener;
                    // Unlike the native case, this branch does not set a markup type and passes
                    // false as the controller's last argument.
                    adObject = new NativeAdController(adMarkup, headers, adListener, adView, false);
                    adListener.onAdReceived(null);
                } else if (isNativeMarkup(headers) && !TextUtils.isEmpty(response)) {

                    Utility.showInfoLog("vmax", "Vmax Native Ad");
                    adView.setAdMarkupType(1);
                    if(adView != null && adView.getVmaxAdPartner() != null){
                        adView.getVmaxAdPartner().setPartnerName("VMAX");
                        adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
                    }

                    // A body made only of whitespace passes the isEmpty check above but is
                    // reported here as error 1001.
                    if (response.trim() == null
                            || response.trim().equals("")) // No fill
                    {
                        VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                        error.setErrorDescription("No Ad in Inventory");
                        AdRequestManager.this.adView.onAdError(new Object[]{error});
                    } else {

                        isMediation = false;
                        if(AdRequestManager.this.adView != null) {
                            Utility.showInfoLog("vmax", "Vmax Native Ad sending fill status");
                            // The fill status is sent before the controller is built and before
                            // the listener is told.
                            AdRequestManager.this.adView.sendFillStatus(headers, AdRequestManager.this.adView.stsFill, true);
                        }
                        adObject = new NativeAdController(response.trim(), headers, adListener, adView, true);
                        adListener.onAdReceived(response.trim());

                    }

                }else if (isHtmlMarkup(headers) && !TextUtils.isEmpty(response))
                {
                    Utility.showInfoLog("vmax", "Vmax Mraid or HTML Ad");
                    adView.setAdMarkupType(0);
                    if(adView != null && adView.getVmaxAdPartner() != null){
                        adView.getVmaxAdPartner().setPartnerName("VMAX");
                        adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
                    }
                    isMediation = false;
                    if(AdRequestManager.this.adView != null) {
                        AdRequestManager.this.adView.sendFillStatus(headers, AdRequestManager.this.adView.stsFill, true);
                    }
                    // No listener call here; the listener is passed to the controller instead.
                    adObject = new MraidAdController(response.trim(), headers, adListener, adView, extraParam);
                    ((MraidAdController)adObject).setMraidEnabled(true);
                }else if (isVastMarkup(headers) && !TextUtils.isEmpty(response)) {

                    Utility.showInfoLog("vmax", "Vmax Vast Ad");
                    adView.setAdMarkupType(2);
                    if(adView != null && adView.getVmaxAdPartner() != null){
                        adView.getVmaxAdPartner().setPartnerName("VMAX");
                        adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
                    }

                    isMediation = false;

                    //check for allow extraction flag...
                    boolean hasextraction = headers.containsKey("X-VSERV-ALLOW-EXTRACTION");
                    // A VmaxVastAd is attached only when X-VSERV-ALLOW-EXTRACTION is exactly "1".
                    // Any other value, or no header at all, sets the view's VAST ad to null.
                    if(hasextraction){
                        String extractionstatus = (String)headers.get("X-VSERV-ALLOW-EXTRACTION");
                        if(extractionstatus.equals("1")) {

                            VmaxVastAd vastAd = new VmaxVastAd();
                            vastAd.setVastMarkup(response);

                            try{
                                // X-VSERV-BODY must be JSON holding "vast-url". If it fails to
                                // parse, the error is ignored and the VAST ad keeps only its raw
                                // markup.
                                if(headers.containsKey("X-VSERV-BODY")){
                                    String adResp = (String)headers.get("X-VSERV-BODY");
                                    JSONObject vastUrl = new JSONObject(adResp);
                                    if(vastUrl.has("vast-url"))
                                        vastAd.setVastUri(vastUrl.optString("vast-url"));
                                }
                            }catch (Exception e){

                            }
                            adView.setVastAd(vastAd);
                        }else
                            adView.setVastAd(null);
                    }else
                        adView.setVastAd(null);

                    if(AdRequestManager.this.adView != null) {
                        AdRequestManager.this.adView.sendFillStatus(headers, AdRequestManager.this.adView.stsFill, true);
                    }
                    CacheManager cachemgr = CacheManager.getInstance();
                    HashMap tobeUpatedAdlist;
                    // Reuses the cache's existing ad map or starts an empty one, then stores it
                    // back below.
                    if(cachemgr.getAdMap() == null)
                        tobeUpatedAdlist= new HashMap<>();
                    else
                        tobeUpatedAdlist = cachemgr.getAdMap();


                    adObject = new VastAdController();



                    // The cache key is the ad spot followed by the view's hash. The controller is
                    // put in the map before loadAd runs on it.
                    tobeUpatedAdlist.put(AdRequestManager.this.adSpot + adView.getHash(), adObject);
                    // Update the ad in normal hashmap
                    cachemgr.setAdMap(tobeUpatedAdlist);

                    ((VastAdController) adObject).loadAd(response, headers, adListener, adView);

                }else if (!TextUtils.isEmpty(response))
                {
                    // default to html
                    Utility.showInfoLog("vmax", "Vmax HTML Ad");
                    // Any other non-empty body lands here, including one with no X-VSERV-MARKUP or
                    // an unrecognised value, and is rendered as HTML.
                    adView.setAdMarkupType(0);
                    if(adView != null && adView.getVmaxAdPartner() != null){
                        adView.getVmaxAdPartner().setPartnerName("VMAX");
                        adView.getVmaxAdPartner().setPartnerSDKVersion(VmaxSdk.getSDKVersion());
                    }
                    isMediation = false;
                    if(AdRequestManager.this.adView != null) {
                        AdRequestManager.this.adView.sendFillStatus(headers, AdRequestManager.this.adView.stsFill, true);
                    }
                    adObject = new MraidAdController(response.trim(), headers, adListener, adView, extraParam);
                    ((MraidAdController)adObject).setMraidEnabled(true);
                }else
                {
                    // Reached only when the body is empty and no mediation header is present.
                    // Sends stsNoFill, then error 1001.
                    Utility.showDebugLog("vmax_" + AdRequestManager.this.adSpot, "No Fill case");
                    if(AdRequestManager.this.adView != null) {
                        AdRequestManager.this.adView.sendFillStatus(headers, AdRequestManager.this.adView.stsNoFill, true);
                        VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                        error.setErrorDescription("No Ad in Inventory");
                        AdRequestManager.this.adView.onAdError(new Object[]{error});
                    }
                }
                    }catch (Exception e){
                        // An exception anywhere in the handling above is reported as error 1001.
                        if(AdRequestManager.this.adView != null) {
                            VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                            error.setErrorDescription("No Ad in Inventory");
                            AdRequestManager.this.adView.onAdError(new Object[]{error});
                        }
                    }
            }
        }, createErrorListener(), adSpot, site, requestFormat, enableTestAdEnv, adsize, adtype, category, maxad, customKeyValues, appInfoMap, userInfoMap, browserUA, oat, iurl, refurl);

    }

    /**
     * Needs the AdRequester created by requestAd; before that, the call does nothing and no
     * callback fires.
     */
    public final void loadRecommendedAd(String recommendedAdSpot, final AdObject.FillListener fillCallback, final VmaxAdView adView)
    {
        if(adRequester != null) {
            adRequester.requestRecommendedAd(recommendedAdSpot, new AdRequest.ResponseListener() {
                @Override
                public final void onResponse(Object response, Map headers) {
                    // A null body, or one that is blank once trimmed, is reported as error 1001
                    // through the adView field, not through the adView parameter.
                    if (response != null
                            && !((String)response).trim().equals("")) {
                        Utility.showDebugLog("vmax", "Recommend AD Response headers = " + headers.toString());
                        Utility.showDebugLog("vmax", "Recommend AD Response  = " + response);
                        Utility.showInfoLog("vmax", "Vserv Recommended Native Ad");
                        isMediation = false;
                        adObject = new NativeAdController(((String)response).trim(), headers, fillCallback, adView, true);
                        fillCallback.onAdReceived(((String) response).trim());
                    } else // No fill
                    {
                        VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                        error.setErrorDescription("No Ad in Inventory");
                        AdRequestManager.this.adView.onAdError(new Object[]{error});
                    }
                }
            }, createErrorListener());
        }
    }

    /**
     * Case-sensitive substring test on the markup header: "text/html" matches, "HTML" does not.
     */
    public static boolean isHtmlMarkup(Map<String, String> headers)
    {
        return headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
                && (headers.get("X-VSERV-MARKUP").contains("html") || headers
                .get("X-VSERV-MARKUP").contains("xhtml"));
    }

    /**
     * Before requestAd there is no requester, so this does nothing. Any exception from the cancel
     * call is swallowed.
     */
    public final void cancel()
    {
        try {

            if(adRequester != null)
                adRequester.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Any transport error becomes error 1002, described by String.valueOf(error), which gives
     * "null" for a null error. The adView field is read when the error arrives, not when the
     * listener is made.
     */
    private AdRequest.ErrorListener createErrorListener() {
        return new AdRequest.ErrorListener() {
            @Override
            public final void onErrorResponse(Object error) {
                Utility.showInfoLog("vmax", "adrequester onErrorResponse:" + error);
                if (error != null) {
                    Utility.showDebugLog("vmax", "HTTP onErrorResponse = " + error);
                }
                VmaxAdError adError = VmaxAdError.getErrorList().get("1002");
                adError.setErrorDescription(String.valueOf(error));
                adView.onAdError(new Object[]{adError});
            }
        };
    }

    /**
     * Exact, case-sensitive match on "vast".
     */
    public static boolean isVastMarkup(Map<String, String> headers) {
        return headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
                && headers.get("X-VSERV-MARKUP").equals("vast");
    }

    /**
     * Exact, case-sensitive match on "native".
     */
    public static boolean isNativeMarkup(Map<String, String> headers) {
        return headers.containsKey("X-VSERV-MARKUP")
                && !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))
                && headers.get("X-VSERV-MARKUP").equals("native");
    }

    /**
     * Parses the mediation header as JSON and returns true when adnetwork_class, lower-cased,
     * contains "native". For example, "FooNativeAdapter" becomes "foonativeadapter" and matches. A
     * value that is not valid JSON gives false.
     */
    static boolean isNativeMediationResponse(Map<String, String> headers) {
        try {
            if(headers.containsKey("X-VSERV-MEDIATION")){
                String mediationHeader = headers.get("X-VSERV-MEDIATION");
                JSONObject mediationheaderJson = new JSONObject(mediationHeader);

                if(mediationheaderJson.has("adnetwork_class")) {
                    String adnetworkclass = mediationheaderJson.getString("adnetwork_class");
                    if(adnetworkclass != null && adnetworkclass.toLowerCase().contains("native"))
                        return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }



}
