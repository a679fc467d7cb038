/*
 * Drives one ad placement from request to display: loadAd gathers user and app data from VmaxSdk
 * and hands it to a new AdRequestManager along with fillListener, whose callbacks decide how the
 * answer is drawn. onResponse puts markup into an MRAID web view, and onAdReceived either marks a
 * type-2 answer ready or parses the markup as native JSON drawn into the publisher's layout. The
 * success paths shown end in onAdReady and the failures in onAdError, both reaching the
 * VmaxAdListener if one is set. adState moves from requested to ready, and showAd acts only on a
 * ready interstitial, which it wraps in a full-screen dialog. Many package-private hooks are
 * called from other parts of the SDK and here only log or store state.
 */
package com.dorvero.android.ads.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.common.AdObject;
import com.dorvero.android.ads.common.AdSettings;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad view the publisher places: requests an ad for its ad spot and shows the answer, HTML/MRAID
 * in a web view, native in the publisher's layout, VAST as a video. An interstitial shows full screen.
 */
public class VmaxAdView extends RelativeLayout {

    /**
     * uxType values: 0 requests a 320x50 banner, and 1 requests an interstitial that showAd can
     * display.
     */
    public static final int UX_BANNER = 0;
    public static final int UX_INTERSTITIAL = 1;

    /**
     * Static, so shared by every view; loadAd sends mAdvertisingId as "ifa" and subscriber_Id as
     * "uid", and null values go into the map as null.
     */
    public static String subscriber_Id;
    public static String mAdvertisingId;
    public static String rewardedInterstitialUid;
    public static List<VmaxAdReward> rewardListeners = new ArrayList<VmaxAdReward>();
    public static boolean isUnityPresent = false;
    /**
     * Set by the first isAdAllowed call, so the start-after counter drops once per process rather
     * than once per check.
     */
    static boolean launchCounted;

    public enum AdState {STATE_AD_REQUESTED, STATE_AD_READY, STATE_AD_INTERACTED}

    public enum PlacementType {INLINE, INTERSTITIAL}

    public enum ViewState {DEFAULT, EXPANDED, RESIZED}

    boolean isNoFill;
    boolean isVMAXNATIVEAD;
    boolean isClickTracked;
    Context sContext;
    /**
     * Status codes compared in sendFillStatus: 1 is logged as fill, and any other value as no
     * fill.
     */
    final int stsFill = 1;
    final int stsNoFill = 0;

    private final String adSpotId;
    private final int uxType;
    /**
     * The orientation the host activity requested when this view was built, or unspecified for a
     * context that is not an activity; returned by getPreviousOrientation.
     */
    private final int previousOrientation;
    private final VmaxAdPartner vmaxAdPartner = new VmaxAdPartner();
    /**
     * Stays -1 until setAdMarkupType is called; only the value 2 changes how onAdReceived treats
     * markup.
     */
    private int adMarkupType = -1;
    /**
     * Null before the first loadAd; loadAd sets it to requested, onAdReady sets it to ready, and
     * showAd needs ready.
     */
    private AdState adState;
    private VmaxAdListener adListener;
    private RelativeLayout nativeAdLayout;
    private AdRequestManager adRequestManager;
    private NativeAdController nativeAd;
    /**
     * While true, loadAd returns at once and sends no request.
     */
    private boolean refreshPaused;
    /**
     * Created by showAd; dismissAd closes it only while it is showing.
     */
    private Dialog interstitialDialog;

    public VmaxAdView(Context context, String adSpotId, int uxType) {
        super(context);
        this.sContext = context;
        this.adSpotId = adSpotId;
        this.uxType = uxType;
        previousOrientation = context instanceof Activity ? ((Activity) context).getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Whether ads may be shown: not blocked, past the start-after-N-launches count (one launch is
     * counted per process) and allowed in the device's country.
     */
    public static boolean isAdAllowed(Context context) {
        VmaxSdk sdk = VmaxSdk.getInstance();
        // The flag is set before the decrement, so the launch counts once per process however many
        // times this is called.
        if (!launchCounted) {
            launchCounted = true;
            sdk.decrementStartAfterCount(context);
        }
        boolean blocked = context.getSharedPreferences("vmax_BlockAd", Context.MODE_PRIVATE).getBoolean("blockAdKey", false);
        // All three must hold; evaluation stops at the first false, so loadCountryAdShown runs
        // only when ads are not blocked and starting is allowed.
        return !blocked && sdk.isStartAllowed() && sdk.loadCountryAdShown(context);
    }

    static void initRewardedInterstitial(Context context, String uid) {
        // The new view has no listener and is not kept, so its outcome reaches no VmaxAdListener.
        new VmaxAdView(context, uid, UX_INTERSTITIAL).loadAd();
    }

    public void setAdListener(VmaxAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The publisher's layout a native ad is drawn into; its views are found by tag (NativeTitle...).
     */
    public void setNativeAdLayout(RelativeLayout nativeAdLayout) {
        this.nativeAdLayout = nativeAdLayout;
    }

    /**
     * Requests an ad, with the user data given to VmaxSdk. Not while an expanded ad is open.
     */
    public void loadAd() {
        // Returning here leaves adState and the current content unchanged.
        if (refreshPaused) {
            return;
        }
        // Set before the request, so showAd refuses the interstitial until onAdReady runs.
        adState = AdState.STATE_AD_REQUESTED;
        VmaxSdk sdk = VmaxSdk.getInstance();
        Map<String, String> userInfo = new HashMap<String, String>();
        // The custom data goes in first, so the named keys below overwrite any matching keys in
        // it.
        if (sdk.globalCustomData != null) {
            userInfo.putAll(sdk.globalCustomData);
        }
        userInfo.put("email", sdk.getUserEmail());
        userInfo.put("city", sdk.getUserCity());
        // A missing age or gender is stored as a null value; HashMap accepts null values.
        userInfo.put("age", sdk.getUserAge() == null ? null : sdk.getUserAge().getAge());
        userInfo.put("gender", sdk.getUserGender() == null ? null : sdk.getUserGender().getGender());
        userInfo.put("loginid", sdk.getLoginId());
        userInfo.put("iap", sdk.getUserDidIAP());
        userInfo.put("incent", sdk.getUserDidIncent());
        userInfo.put("ifa", mAdvertisingId);
        userInfo.put("uid", subscriber_Id);
        Map<String, String> appInfo = new HashMap<String, String>();
        appInfo.put("bundle", getContext().getPackageName());
        appInfo.put("sdkversion", VmaxSdk.getSDKVersion());
        String appName = getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString();
        adRequestManager = new AdRequestManager();
        // Each call replaces the manager, and onResponse and getAdSettings read the adObject of
        // the latest one. Only banners pass a size, 320x50, the same as the AdSettings width and
        // height.
        adRequestManager.requestAd(adSpotId, getContext(), uxType, this, null, 0, false, uxType == UX_BANNER ? "320x50" : null, null, null,
                fillListener, 1, null, appInfo, appName, userInfo, WebSettings.getDefaultUserAgent(getContext()), false, null, null);
    }

    /**
     * Receives the request outcome: onResponse with markup for the web view, and onAdReceived with
     * native or type-2 markup, or null for mediation.
     */
    private final AdObject.FillListener fillListener = new AdObject.FillListener() {
        @Override
        public void onAdReceived(String markup) {
            if (markup == null) {
                // mediation: no partner adapter is bundled
                VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                error.setErrorDescription("No mediation adapter");
                onAdError(new Object[]{error});
            } else if (adMarkupType == 2) {
                onAdReady();
            } else {
                try {
                    renderNativeAd(new JSONObject(markup));
                } catch (JSONException e) {
                    VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                    error.setErrorDescription("Invalid native ad");
                    onAdError(new Object[]{error});
                }
            }
        }

        @Override
        public void onResponse(Object markup) {
            // Null markup means no ad was served, and it is reported as error 1001 before any view
            // is changed.
            if (markup == null) {
                VmaxAdError error = VmaxAdError.getErrorList().get("1001");
                error.setErrorDescription("No Ad in Inventory");
                onAdError(new Object[]{error});
                return;
            }
            // Precondition: whenever markup arrives here, the latest request's adObject is an
            // MraidAdController.
            VmaxCustomWebview webView = new VmaxCustomWebview(getContext(), (MraidAdController) adRequestManager.adObject);
            // An interstitial fills this view, and a banner gets the AdSettings size, 320 by 50
            // dp, converted to pixels.
            LayoutParams params = uxType == UX_INTERSTITIAL ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(Utility.convertDpToPixel(getAdSettings().getWidth()), Utility.convertDpToPixel(getAdSettings().getHeight()));
            params.addRule(CENTER_IN_PARENT);
            removeAllViews();
            addView(webView, params);
            webView.loadAd((String) markup);
            // Ready is reported as soon as loading starts, before the page has finished.
            onAdReady();
        }
    };

    private void renderNativeAd(JSONObject adData) {
        nativeAd = new NativeAdController(adData, getContext());
        nativeAd.adListener = adListener;
        // Set before renderAd so that rendering can report its result; success ends in onAdReady,
        // and failure becomes error 1013.
        nativeAd.nativeListener = new NativeViewListener() {
            @Override
            public void onAttachSuccess(Object view) {
                onAdReady();
            }

            @Override
            public void onAttachFailed(String reason) {
                VmaxAdError error = new VmaxAdError();
                error.setErrorCode("1013");
                error.setErrorTitle("Insufficient XML elements to render");
                error.setErrorDescription(reason);
                onAdError(new Object[]{error});
            }
        };
        // A missing layout goes through the same listener, so it too is reported as error 1013.
        if (nativeAdLayout == null) {
            nativeAd.nativeListener.onAttachFailed("No layout for the native ad");
            return;
        }
        removeAllViews();
        // A view can have only one parent, and addView throws if the layout is still attached
        // elsewhere, so it is detached first.
        if (nativeAdLayout.getParent() != null) {
            ((android.view.ViewGroup) nativeAdLayout.getParent()).removeView(nativeAdLayout);
        }
        addView(nativeAdLayout);
        nativeAd.renderAd(this, nativeAdLayout);
    }

    /**
     * Marks the ad ready, which showAd needs, and then tells the listener if one is set.
     */
    private void onAdReady() {
        adState = AdState.STATE_AD_READY;
        if (adListener != null) {
            adListener.onAdReady(this);
        }
    }

    void onAdError(Object[] errors) {
        // Only the first element is used, and it must be a VmaxAdError; the error is logged even
        // when no listener is set.
        VmaxAdError error = (VmaxAdError) errors[0];
        Utility.showErrorLog("vmax", "Ad error " + error.getErrorCode() + " for " + adSpotId + ": " + error.getErrorDescription());
        if (adListener != null) {
            adListener.onAdError(error);
        }
    }

    /**
     * Shows a loaded interstitial full screen, over the window of the given activity, with a
     * control that closes it.
     */
    public void showAd(Context windowContext) {
        // Banners and interstitials that are not ready are ignored, with no callback.
        if (uxType != UX_INTERSTITIAL || adState != AdState.STATE_AD_READY) {
            return;
        }
        // the close control: a plain word on a solid patch, top right, over the ad
        TextView close = new TextView(getContext());
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        // 16 dp of padding left and right and 8 dp top and bottom, converted to pixels.
        close.setPadding(Utility.convertDpToPixel(16), Utility.convertDpToPixel(8), Utility.convertDpToPixel(16), Utility.convertDpToPixel(8));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAd();
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        // Added after the ad content, so RelativeLayout draws it on top.
        addView(close, closeParams);
        interstitialDialog = new Dialog(windowContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // This view itself becomes the dialog content; setContentView fails if the view still has
        // a parent.
        interstitialDialog.setContentView(this);
        interstitialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal clears the ad and the close control from this view.
                removeAllViews();
            }
        });
        interstitialDialog.show();
        // 2 is the in-view state of onAdView.
        onAdView(2);
    }

    /**
     * Stops loading and drops the ad.
     */
    public void destroy() {
        // Stops a request that is still running; the null check covers a view that never loaded.
        if (adRequestManager != null) {
            adRequestManager.cancel();
        }
        removeAllViews();
    }

    void dismissAd() {
        if (interstitialDialog != null && interstitialDialog.isShowing()) {
            interstitialDialog.dismiss();
        }
    }

    void setAdMarkupType(int adMarkupType) {
        this.adMarkupType = adMarkupType;
    }

    VmaxAdPartner getVmaxAdPartner() {
        return vmaxAdPartner;
    }

    void setVastAd(VmaxVastAd vastAd) {
        // the video is played by VastAdController
    }

    /**
     * Returns hashCode, which this class does not override.
     */
    int getHash() {
        return hashCode();
    }

    void sendFillStatus(Map headers, int status, boolean isNewRequest) {
        Utility.showDebugLog("vmax", "Fill status for " + adSpotId + ": " + (status == stsFill ? "fill" : "no fill"));
    }

    /**
     * Settings of the ad being shown, null before an answer.
     */
    AdSettings getAdSettings() {
        // Null before loadAd, or while the latest request's adObject is not an AdController.
        return adRequestManager != null && adRequestManager.adObject instanceof AdController
                ? ((AdController) adRequestManager.adObject).getAdSettings() : null;
    }

    int getUxType() {
        return uxType;
    }

    PlacementType getPlacementType() {
        // Any uxType other than 1, not only 0, gives INLINE.
        return uxType == UX_INTERSTITIAL ? PlacementType.INTERSTITIAL : PlacementType.INLINE;
    }

    /* The publisher asks for no orientation of its own */
    int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    boolean isSpecificOrientation() {
        return false;
    }

    int getPreviousOrientation() {
        return previousOrientation;
    }

    void setAdState(AdState adState) {
        this.adState = adState;
    }

    /* Native ad reports; the impression ones run on a background thread */
    void fireNativeImpression() {
        // Nothing is sent until renderNativeAd has created the native controller.
        if (nativeAd != null) {
            nativeAd.sendImpressionTrackers();
        }
    }

    void hitMediationImpression() {
        Utility.showDebugLog("vmax", "No mediation adapter for the impression of " + adSpotId);
    }

    void trackNativeAd() {
        // Same as fireNativeImpression.
        fireNativeImpression();
    }

    void onNativeAdViewed() {
        Utility.showInfoLog("vmax", "Native ad viewed: " + adSpotId);
    }

    void onNativeAdRegistered() {
        Utility.showDebugLog("vmax", "Native ad registered: " + adSpotId);
    }

    void onNativeAdVisible() {
        Utility.showDebugLog("vmax", "Native ad visible: " + adSpotId);
    }

    void onNativeAdHidden() {
        Utility.showDebugLog("vmax", "Native ad hidden: " + adSpotId);
    }

    /**
     * 2 when the ad came into view, 1 when it left it.
     */
    void onAdView(int state) {
        // Any state other than 2 is logged as out of view.
        Utility.showDebugLog("vmax", "Ad " + adSpotId + (state == 2 ? " in view" : " out of view"));
    }

    void closeNativeAd() {
        removeAllViews();
        // GONE also gives up the view's space in the layout.
        setVisibility(GONE);
    }

    void dissmissNativeIconExpandView() {
        // native icon ads are shown without an expand view here
    }

    /* MRAID expand/resize */
    void onAdExpanded() {
        Utility.showDebugLog("vmax", "Ad expanded: " + adSpotId);
    }

    void onAdCollapsed() {
        Utility.showDebugLog("vmax", "Ad collapsed: " + adSpotId);
    }

    void pauseRefresh() {
        // Affects only later loadAd calls; a request already running goes on.
        refreshPaused = true;
    }

    void resumeRefresh() {
        refreshPaused = false;
    }

    void dismissDummyPopupImmediat() {
        // no placeholder popup is shown while an ad expands
    }
}
