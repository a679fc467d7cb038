/*
 * Binds one native ad's JSON payload to a host RelativeLayout and tracks it. renderAd finds views
 * by tag, queues text assets and image downloads, and once the image loader reports done it fills
 * the views and calls registerView, which wires ad-choice, click listeners and visibility
 * tracking. Visibility is the share of the container on screen, from getVisiblePercent; it is
 * re-measured on scroll and 1.2 s after registration, pause or resume, and at 50% or more it
 * drives impressions, viewability callbacks and video play or pause. Clicks go through
 * openClickUrl, which sends click trackers on background threads. initProvider sets the mediated
 * flag and the provider key that renderAd and registerView branch on, so it has to run before
 * them.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.dorvero.android.ads.R;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxImage;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.network.NetworkManager;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.NetUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class NativeAdController implements View.OnAttachStateChangeListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Image view that shows the main picture. When the layout has both NativeImageMain and
     * NativeImageMedium, it ends up as the medium view because that tag is looked up second. It is
     * hidden whenever a media view or a reflected primary view takes the media slot.
     */
    private ImageView mainImageView = null;
    /**
     * Becomes true once a mediated impression is hit or an impression tracker url is sent.
     * registerView reads it to skip visibility setup for non-video ads that are registered again,
     * and the impression threads read it to avoid repeat sends. It is written from background
     * threads.
     */
    private boolean impressionSent = false;
    /**
     * Receives click and error callbacks. Click handlers skip both the interacted-state change and
     * onAdClick when it is null, but still count the impression and open the click url.
     */
    VmaxAdListener adListener = null;
    /**
     * Told whether rendering succeeded. renderAd calls it without a null check when a required
     * asset is missing, so it must be set before renderAd is called for layouts that contain
     * required tags.
     */
    NativeViewListener nativeListener = null;
    /**
     * The next three are filled inside the image-load callback when the provider is "inmobi":
     * whether the reflected native class loaded, that class, and the primary-view object taken
     * from the ad data, which is the receiver of the reflective call.
     */
    private boolean hasInmobiClass = false;
    private Class inmobiNativeClass = null;
    private Object inmobiView = null;
    /**
     * View returned by the reflected getPrimaryViewOfWidth call. It is placed in the media layout
     * or, failing that, in the ad-choice layout.
     */
    private View primaryView = null;
    /**
     * Adapter name as passed to initProvider; only its substrings matter, mapped into provider.
     */
    private String providerName = null;
    /**
     * Provider key that selects media, ad-choice and sponsored-text handling in renderAd. It stays
     * "Vmax" unless initProvider maps a known adapter name.
     */
    private String provider = "Vmax";
    /**
     * True after initProvider. Mediated ads get their impression from the mediation selector and
     * get no click listeners from this controller.
     */
    private boolean mediated = false;
    /**
     * Edge flags for non-video viewability. onScrollChanged reports a visible or a hidden
     * transition once, then waits for the opposite one, so repeated scrolls on the same side of
     * 50% send nothing more.
     */
    private boolean visibleReported = false;
    private boolean hiddenReported = false;
    /**
     * Cached image descriptors, created lazily by their getters and refreshed from adData on every
     * getter call, so callers get the same instance each time.
     */
    private VmaxImage iconImage = null;
    private VmaxImage adChoiceImage = null;
    private VmaxImage adImage = null;
    private VmaxImage mainImage = null;
    private VmaxImage mediumImage = null;
    private VmaxImage extraImage = null;
    /**
     * Starts at -1. registerClickListeners sets it to 1 while every listed view is found under the
     * root view, or to 0 at the first one that is missing; only 1 lets listeners be attached.
     */
    private int clickState = -1;
    /**
     * Makes handleImpression start the AdViewThread only the first time a measured percentage
     * reaches 50.
     */
    private boolean scrollThreadStarted = false;
    /**
     * Ad view that receives impression, viewability, state and close callbacks. Many callbacks
     * check it for null, but handleImpression's thread and controlVideo use it directly, so it
     * must be set before they run.
     */
    VmaxAdView adView = null;
    /**
     * True only when the reflected media view class can be loaded; only then is the media object
     * from the ad data put into the layout for provider "facebook".
     */
    boolean facebookMediaAvailable = false;
    /**
     * Recreated empty on every renderAd call.
     */
    HashMap<String, Boolean> trackerMap = null;
    /**
     * Used for resource lookups, creating views, network tasks and starting activities.
     */
    Context context = null;
    /**
     * Set by initProvider; registerView hands it the layout and views so it can record a mediated
     * impression.
     */
    private VmaxMediationSelector mediationSelector;
    /**
     * Container whose on-screen share decides impressions and viewability. When it is null,
     * registerView stops before visibility tracking, and getVisiblePercent returns -1 for it.
     */
    private ViewGroup adContainer;
    /**
     * Tag-to-text map filled while renderAd scans the layout. It is applied only in onTaskDone,
     * after the images have loaded.
     */
    private HashMap<String, String> assetTexts;
    /**
     * Url that openClickUrl opens. It can be rewritten to linkFallback during a click, and the
     * rewritten value stays for later clicks.
     */
    private String clickUrl;
    /**
     * True while one retry with linkFallback is still allowed. openClickUrl clears it before
     * retrying, which limits the recursion to one level.
     */
    private boolean useFallbackUrl;
    /**
     * Ad-choice icon, either taken from the layout or created and added by registerView; its click
     * opens adChoiceActionUrl.
     */
    private ImageView adChoiceIcon;
    /**
     * Urls already sent, used as keys to skip duplicates. impressionTrackers is private and never
     * cleared, so each impression url is sent once per controller. clickTrackers is cleared after
     * each click's loop, so every click sends its trackers again while a repeat inside one array
     * is sent once.
     */
    private HashMap<String, Boolean> impressionTrackers, clickTrackers;

    /**
     * Registers the rendered ad for clicks, impressions and visibility tracking.
     */
    public final void registerView(VmaxAdView adView, RelativeLayout layout, View view, List<View> listOfView) {
        // Register View in NativeAd
        try {
            // A null adView makes the whole call do nothing. Otherwise the view and container are
            // stored, because the scroll, pause and resume handlers read them later.
            if (adView != null) {
                this.adView = adView;
                this.adContainer = layout;
                if (listOfView != null) {
                    for (int i = 0; i < listOfView.size(); i++) {
                        View clickableView = listOfView.get(i);
                        if (clickableView != null) {
                            // Removes listeners from any earlier registration, including touch
                            // handling, so only the listeners registered below react to clicks.
                            clickableView.setOnClickListener(null);
                            clickableView.setOnTouchListener(null);
                        }
                    }
                }

                // Ad choice handling
                if (hasAdChoice() && !mediated) {
                    // hasAdChoice has just stored adChoiceActionUrl, which NativeAdClickListener
                    // opens. The layout's own icon is looked up by resource name in the host
                    // package; when it is found, it is shown and the separate ad-choice container
                    // in the layout is hidden.
                    adChoiceIcon = (ImageView) layout.findViewById(context.getResources().getIdentifier("vmax_adchoice_action", "id", context.getPackageName()));
                    if (adChoiceIcon != null) {
                        adChoiceIcon.setVisibility(View.VISIBLE);
                        LinearLayout adChoiceLayout = (LinearLayout) layout.findViewById(context.getResources().getIdentifier("vmax_adChoiceLayout", "id", context.getPackageName()));
                        if (adChoiceLayout != null) {
                            adChoiceLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // The layout has no icon, so an ImageButton with the bundled icon and a
                        // transparent background is added at the top-right corner of the
                        // RelativeLayout, with 5 px padding on every side.
                        adChoiceIcon = new ImageButton(context);
                        ((ImageButton) adChoiceIcon).setImageResource(R.drawable.vmax_adchoice_action_icon);
                        adChoiceIcon.setBackgroundColor(Color.TRANSPARENT);
                        adChoiceIcon.setPadding(5, 5, 5, 5);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layout.addView(adChoiceIcon, params);
                    }
                    if (adChoiceIcon != null) {
                        // Both the found and the created icon get the same listener; adChoiceIcon
                        // is not null at this point in either path.
                        adChoiceIcon.setOnClickListener(new NativeAdClickListener(this));
                    }
                }

                // Register Impression in NativeAd
                Utility.showInfoLog("vmax", "registerImpression from NativeAd");
                // Mediated ads pass the layout and clickable views to the mediation selector for
                // impression handling; this controller registers no click listeners for them.
                if (mediated) {
                    mediationSelector.handleMediationImpression(layout, view, listOfView);
                    adView.isVMAXNATIVEAD = true;
                    adView.onNativeAdRegistered();
                } else {
                    adView.isVMAXNATIVEAD = true;
                    adView.onNativeAdRegistered();
                    // A mediaView entry means a video ad. It is given the resolved click url from
                    // getClickUrl and started at once, and keeping it in mediaView switches pause,
                    // resume and scroll handling to video control.
                    if (adData != null && adData.has("mediaView")) {
                        Utility.showDebugLog("vmax", "Launching Native video ad ");
                        mediaView = ((VmaxNativeMediaView) getMediaView());
                        mediaView.setLinkURL(getClickUrl());
                        mediaView.startVideo();
                    }
                    // Click listeners are attached after the video setup, so the click handlers
                    // see mediaView and can run its impression task.
                    registerClickListeners(view, listOfView);
                }
                // Check NativeAd Visibility
                if (adContainer == null) {
                    Utility.showDebugLog("vmax", "Oops! requesting view group is null");
                    return;
                }
                // Visibility is set up on the first registration. It is also set up again for
                // video ads, so their play and pause follow scrolling. A non-video ad registered
                // again after its impression was sent skips this step.
                if (!impressionSent || mediaView != null) {
                    int percentage = getVisiblePercent(adContainer);
                    // The first measurement happens right away. handleImpression always starts its
                    // impression thread, whatever the percentage.
                    handleImpression(percentage);
                    // The attach listener adds the scroll observer each time the container enters
                    // a window and removes it on detach, so the observer follows the container's
                    // window lifetime.
                    adContainer.addOnAttachStateChangeListener(this);
                    // Without a window token the container is not attached yet, and
                    // onViewAttachedToWindow adds the observer later instead.
                    if (adContainer.getWindowToken() != null) {
                        registerScrollObserver(adContainer);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during registration is only printed, which can leave the ad partly
            // registered.
            e.printStackTrace();
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // Re-adding the observer also schedules a delayed check, so a container that comes back on
        // screen is measured without waiting for a scroll.
        registerScrollObserver(adContainer);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        try {
            // Removing from a ViewTreeObserver that is no longer alive throws
            // IllegalStateException; it is logged and ignored.
            adContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utility.showDebugLog("vmax", " At unregisterObserver() of NativeAd " + e.getMessage());
        }
    }

    /**
     * The value is "Vmax" unless initProvider mapped a known adapter name.
     */
    public final String getProvider() {
        return provider;
    }

    public final void onPause() {
        // Video ads pause their player. Non-video ads only schedule a visibility check, which may
        // report the ad hidden.
        if (mediaView != null) {
            mediaView.handlePauseVideo();
        } else {
            scheduleScrollCheck();
        }
    }

    public final void onResume() {
        // Only a video that is in fullscreen is resumed directly and reported visible. Any other
        // ad gets a delayed scroll check, which decides play state and viewability from the
        // measured percentage.
        if (mediaView != null && mediaView.isNativeFullscreen()) {
            if (adView != null) {
                adView.onNativeAdVisible();
            }
            mediaView.handleResumeVideo();
        } else {
            scheduleScrollCheck();
        }
    }

    public final void onAttached() {
        if (adView != null) {
            // Calls the same ad-view hook that registerView calls after registering.
            adView.onNativeAdRegistered();
        }
    }

    public final void onClose() {
        if (adView != null) {
            adView.closeNativeAd();
        }
    }

    public final void reportVisible() {
        // Uses the same 50% threshold as onScrollChanged but does not touch visibleReported or
        // hiddenReported, so it can report visible again even after an earlier visible report.
        int percentage = getVisiblePercent(adContainer);
        if (percentage >= 50 && adView != null) {
            Utility.showDebugLog("vmax", "Native Ad: Non video: VISIBLE ");
            adView.onAdView(2);
            adView.onNativeAdVisible();
        }
    }

    /**
     * Starts a new background thread for the impression on every call and, the first time the
     * given percentage reaches 50, starts an AdViewThread to report the ad as viewed. Example:
     * click handlers pass 51, so a click counts as viewable even when the container last measured
     * 30%.
     */
    private void handleImpression(int percentage) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Mediated impressions are hit once, with the check and the write guarded by
                    // the controller's monitor, so two threads started by quick scrolls cannot
                    // both send one. The non-mediated path only checks impressionSent, which
                    // sendImpressionTrackers sets.
                    if (mediated) {
                        synchronized (NativeAdController.this) {
                            if (!impressionSent) {
                                adView.hitMediationImpression();
                                impressionSent = true;
                            }
                        }
                    } else {
                        if (!impressionSent) {
                            adView.fireNativeImpression();
                        }
                    }

                } catch (Exception e) {
                    // Exceptions in the thread, such as a null adView, are printed and end only
                    // that thread.
                    e.printStackTrace();
                }
            }
        }.start();

        // The percentage is -1 for a hidden or off-screen container, so that case never starts the
        // viewed thread.
        if (percentage >= 50) {
            if (!scrollThreadStarted) {
                new AdViewThread(this).start();
                scrollThreadStarted = true;
            }
        }
    }

    /**
     * Sends each url in impTrackers once per controller, using impressionTrackers to skip repeats
     * within the array and across calls. Each url is trimmed and sent by a NetworkManager task
     * with the app's user-agent header. Here impressionSent becomes true only once a new url is
     * sent, so an ad without trackers leaves it false. A JSON error stops the loop at the bad
     * entry, after the earlier ones were sent.
     */
    final void sendImpressionTrackers() {
        Utility.showInfoLog("vmax", "processImpressionNotification");
        if (adData != null) {
            if (adData.has("impTrackers")) {
                try {
                    JSONArray impTrackers = adData.getJSONArray("impTrackers");
                    if (impTrackers != null && impTrackers.length() > 0) {
                        for (int i = 0; i < impTrackers.length(); i++) {
                            String url = impTrackers.getString(i);
                            if (!impressionTrackers.containsKey(url)) {
                                impressionTrackers.put(url, true);
                                Utility.showDebugLog("vmax", "ImpressionRequest = " + url);
                                NetworkManager manager = new NetworkManager();
                                NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                task.execute();
                                impressionSent = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void registerScrollObserver(ViewGroup view) {
        try {
            // Registers this controller for scroll changes and schedules one check 1.2 s later, so
            // visibility is measured even if the user never scrolls.
            view.getViewTreeObserver().addOnScrollChangedListener(this);
            scheduleScrollCheck();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utility.showDebugLog("vmax", " At registerObserver() of NativeAd " + e.getMessage());
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one, normally the main thread that owns the views. Any exception from the delayed check
     * is swallowed.
     */
    private void scheduleScrollCheck() {
        //Schedule Scroll Check
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onScrollChanged();
                } catch (Exception e) {
                }
            }
        }, 1200);
    }

    /**
     * Opens the click url of the ad and sends the click notifications.
     */
    private void openClickUrl() {
        try {
            // Proceed only when a click url is set
            if (clickUrl != null && !TextUtils.isEmpty(clickUrl)) {
                // Defaults to 0 when there are no ad settings, no display options or no
                // click-control key. Display options that are not valid JSON, or a click-control
                // value that is not an integer, throw into the outer catch, and then the click
                // opens nothing.
                int clickControl = 0;
                if (adView != null && adView.getAdSettings() != null) {
                    String displayOption = adView.getAdSettings().getDisplayOptions();
                    if (displayOption != null && !TextUtils.isEmpty(displayOption)) {
                        JSONObject jsonObj = new JSONObject(displayOption);
                        if (jsonObj.has("click-control")) {
                            clickControl = Integer.parseInt(jsonObj.get("click-control").toString());
                        }
                    }
                }

                // Example: display options {"click-control":"1"} give 1 and the in-app web view
                // path below; {"click-control":0} or a missing key take the deeplink or browser
                // branches.
                if (clickControl == 1) {
                    // Hit the click notification url in background Thread
                    new Thread() {
                        public void run() {
                            // Click Notifications to be handled
                            if (adData != null) {
                                if (adData.has("clickTrackers")) {
                                    try {
                                      synchronized (clickTrackers) {
                                        JSONArray trackerUrls = adData.getJSONArray("clickTrackers");
                                        if (trackerUrls != null && trackerUrls.length() > 0) {
                                            for (int i = 0; i < trackerUrls.length(); i++) {
                                                String url = trackerUrls.getString(i);
                                                if (!clickTrackers.containsKey(url)) {
                                                    clickTrackers.put(url, true);
                                                    Utility.showDebugLog("vmax", "ClickNotificationRequest = " + url);
                                                    NetworkManager manager = new NetworkManager();
                                                    NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                                    task.execute();
                                                }
                                            }
                                            clickTrackers.clear();
                                        }
                                      }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    }.start();

                    Bundle bundle = new Bundle();
                    bundle.putString("url", clickUrl);

                    // Orientation for the web view comes from the ad settings, given the ad view's
                    // requested orientation; it is -1 when no settings exist, and it is passed as
                    // the screen_orientation extra.
                    int requested_ori = 0;

                    if (adView != null && adView.getAdSettings() != null) {
                        requested_ori = adView.getAdSettings().getOrientation(adView.getRequestedOrientation());
                    } else {
                        requested_ori = -1;
                    }
                    bundle.putInt("screen_orientation", requested_ori);

                    Intent intent = new Intent(context, WebViewFullscreenActivity.class);
                    intent.putExtras(bundle);
                    // SINGLE_TOP reuses the web view activity when it is already on top instead of
                    // stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else {
                    // Parse the clickUrl into Uri
                    Uri uri = Uri.parse(clickUrl);
                    // Deeplink handling
                    if ("intent".equals(uri.getScheme())) {
                        try {
                            // An intent: uri is parsed into an Intent. A malformed one throws
                            // URISyntaxException, which is logged, and the click then opens
                            // nothing.
                            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // The component and selector are cleared and the uri-grant flags are
                            // stripped. The parsed intent can then reach only an activity picked
                            // by normal browsable resolution, and it carries none of this app's
                            // uri permissions.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            // Decides between the deeplink itself and its browser fallback.
                            boolean canHandle = IntentUtils.deviceCanHandleIntent(context, intent);
                            Utility.showDebugLog("vmax", "Deeplink deviceCanHandleIntent=" + canHandle);
                            if (canHandle) {
                                new Thread() {
                                    public void run() {
                                        if (adData != null) {
                                            if (adData.has("clickTrackers")) {
                                                try {
                                                    JSONArray trackerUrls = adData.getJSONArray("clickTrackers");
                                                    if (trackerUrls != null && trackerUrls.length() > 0) {
                                                        for (int i = 0; i < trackerUrls.length(); i++) {
                                                            String url = trackerUrls.getString(i);
                                                            if (!clickTrackers.containsKey(url)) {
                                                                clickTrackers.put(url, true);
                                                                Utility.showDebugLog("vmax", "ClickNotificationRequest = " + url);
                                                                NetworkManager manager = new NetworkManager();
                                                                NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                                                task.execute();
                                                            }
                                                        }
                                                        clickTrackers.clear();
                                                    }
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }.start();
                                // The deeplink starts right after its tracker thread starts,
                                // without waiting for the tracker sends.
                                context.startActivity(intent);
                            } else {
                                // Try the browser fallback url of the intent
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                Utility.showDebugLog("vmax", "Deeplink fallbackUrl for nativeAd=" + fallbackUrl);
                                if (IntentUtils.isIntentActivityAvailable(context, fallbackUrl)) {
                                    new Thread() {
                                        public void run() {
                                            if (adData != null) {
                                                if (adData.has("clickTrackers")) {
                                                    try {
                                                        JSONArray trackerUrls = adData.getJSONArray("clickTrackers");
                                                        if (trackerUrls != null && trackerUrls.length() > 0) {
                                                            for (int i = 0; i < trackerUrls.length(); i++) {
                                                                String url = trackerUrls.getString(i);
                                                                if (!clickTrackers.containsKey(url)) {
                                                                    clickTrackers.put(url, true);
                                                                    Utility.showDebugLog("vmax", "ClickNotificationRequest = " + url);
                                                                    NetworkManager manager = new NetworkManager();
                                                                    NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                                                    task.execute();
                                                                }
                                                            }
                                                            clickTrackers.clear();
                                                        }
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }.start();
                                    // The fallback url is viewed with ACTION_VIEW in a new task.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(fallbackUrl));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } else {
                                    // Last resort for an unhandled deeplink: clickUrl becomes
                                    // linkFallback once and the whole method runs again, with
                                    // useFallbackUrl cleared first so the retry cannot recurse
                                    // further. Example: an intent: link with no handler and no
                                    // usable browser_fallback_url retries with an http
                                    // linkFallback, which the second pass opens through the
                                    // plain-url branch. A null linkFallback ends the retry at the
                                    // url check.
                                    if (useFallbackUrl) {
                                        clickUrl = (String) getValue("linkFallback"); // fallback click url
                                        useFallbackUrl = false;
                                        openClickUrl();
                                    }
                                }
                            }
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Check if URI can be open else try fallback (if have)
                    else if (IntentUtils.isIntentActivityAvailable(context, uri.toString())) {
                        new Thread() {
                            public void run() {
                                if (adData != null) {
                                    if (adData.has("clickTrackers")) {
                                        try {
                                            JSONArray trackerUrls = adData.getJSONArray("clickTrackers");
                                            if (trackerUrls != null && trackerUrls.length() > 0) {
                                                for (int i = 0; i < trackerUrls.length(); i++) {
                                                    String url = trackerUrls.getString(i);
                                                    if (!clickTrackers.containsKey(url)) {
                                                        clickTrackers.put(url, true);
                                                        Utility.showDebugLog("vmax", "ClickNotificationRequest = " + url);
                                                        NetworkManager manager = new NetworkManager();
                                                        NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                                        task.execute();
                                                    }
                                                }
                                                clickTrackers.clear();
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }.start();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(clickUrl));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        // Otherwise linkFallback is tried. clickUrl keeps this value for later
                        // clicks, and nothing opens when no activity accepts the fallback.
                        clickUrl = (String) getValue("linkFallback");
                        Uri uriFallback = Uri.parse(clickUrl);
                        if (IntentUtils.isIntentActivityAvailable(context, uriFallback.toString())) {
                            boolean isCustomTabClient = false;
                            Object clickHandler = Utility.handleChromeandExternalClick(context);
                            Intent intent;
                            // An Intent result is used directly. Any other result is treated as a
                            // CustomTabsIntent, and its inner intent is prepared the same way.
                            if (clickHandler != null && clickHandler instanceof Intent) {
                                intent = (Intent) clickHandler;
                            } else {
                                isCustomTabClient = true;
                                intent = ((CustomTabsIntent) clickHandler).intent;
                            }
                            // NEW_TASK and the fallback uri are set on whichever intent was
                            // chosen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(uriFallback);

                            Utility.showDebugLog("vmax", "Reached Here:" + isCustomTabClient + " " + clickHandler.getClass());
                            new Thread() {
                                public void run() {
                                    if (adData != null) {
                                        if (adData.has("clickTrackers")) {
                                            try {
                                                JSONArray trackerUrls = adData.getJSONArray("clickTrackers");
                                                if (trackerUrls != null && trackerUrls.length() > 0) {
                                                    for (int i = 0; i < trackerUrls.length(); i++) {
                                                        String url = trackerUrls.getString(i);
                                                        if (!clickTrackers.containsKey(url)) {
                                                            clickTrackers.put(url, true);
                                                            Utility.showDebugLog("vmax", "ClickNotificationRequest = " + url);
                                                            NetworkManager manager = new NetworkManager();
                                                            NetworkManager.HttpRequestTask task = manager.new HttpRequestTask(url.trim(), null, null, NetUtils.getUserAgentHeader(context), 0, context);
                                                            task.execute();
                                                        }
                                                    }
                                                    clickTrackers.clear();
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.start();

                            // A custom tab opens the url through launchUrl; the prepared intent is
                            // started directly only on the plain Intent path.
                            if (isCustomTabClient) {
                                ((CustomTabsIntent) clickHandler).launchUrl(context,
                                        Uri.parse(uriFallback.toString()));
                            } else {
                                context.startActivity(intent);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure on a click path is only printed, so the click may open nothing.
            e.printStackTrace();
        }
    }

    /**
     * Fills the layout from the ad data by tag. Required tags (NativeIcon, NativeTitle,
     * NativeDescription, NativeCTA) end rendering through onAttachFailed when their asset is
     * missing, while optional tags are hidden instead. Image downloads are collected in a set and
     * run by ImageLoader. Texts are written, onAttachSuccess is sent and registerView is called
     * with the layout and the collected clickable views only when the loader reports done. An
     * exception here is printed and leaves the ad unregistered.
     */
    public final void renderAd(final VmaxAdView vmaxAdView, final RelativeLayout layout) {
        try {
            this.adView = vmaxAdView;
            this.trackerMap = new HashMap<String, Boolean>();
            assetTexts = new HashMap<String, String>();
            // The layout is shown before any asset check, so an early onAttachFailed leaves a
            // visible but empty layout.
            layout.setVisibility(View.VISIBLE);
            // A set of download requests, run together by ImageLoader after the scan.
            final HashSet<NativeImageDownload> imagesToDownload = new HashSet<NativeImageDownload>();
            // Views whose isClickable() is true; registerView gives each of them the click
            // handler.
            final List<View> clickableView = new ArrayList<View>();
            boolean hasClickableView = false;

            // The icon is required only when the layout has a NativeIcon view. A missing or empty
            // url fails rendering before any download starts.
            ImageView imageIcon = (ImageView) layout.findViewWithTag("NativeIcon");
            if (imageIcon != null) {
                if (getIconImage() == null) {
                    nativeListener.onAttachFailed("Icon Element is Absent in Ad");
                    return;
                } else {
                    String iconUrl = getIconImage().getUrl();
                    if (iconUrl == null || TextUtils.isEmpty(iconUrl)) {
                        nativeListener.onAttachFailed("Icon Element is Absent in Ad");
                        return;
                    } else {
                        Utility.showDebugLog("vmax", "icon URL=" + iconUrl);
                        imageIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Requested download size 48 by 48, scaled to fit the view.
                        imagesToDownload.add(new NativeImageDownload(iconUrl, imageIcon, 48, 48));
                        if (imageIcon.isClickable()) {
                            clickableView.add(imageIcon);
                            hasClickableView = true;
                        }
                    }
                }
            }
            TextView textTitle = (TextView) layout.findViewWithTag("NativeTitle");
            if (textTitle != null) {
                if (getTitle() == null) {
                    nativeListener.onAttachFailed("Title Element is Absent in Ad");
                    return;
                } else {
                    // The title text is only stored here; onTaskDone writes it into the view after
                    // the images load.
                    assetTexts.put("NativeTitle", getTitle());
                    if (textTitle.isClickable()) {
                        clickableView.add(textTitle);
                        hasClickableView = true;
                    }
                }
            }

            TextView textDesc = (TextView) layout.findViewWithTag("NativeDescription");
            if (textDesc != null) {
                if (getDescription() == null) {
                    nativeListener.onAttachFailed("Ad Description is Absent in Ad");
                    return;
                } else {
                    assetTexts.put("NativeDescription", getDescription());
                    if (textDesc.isClickable()) {
                        clickableView.add(textDesc);
                        hasClickableView = true;
                    }
                }
            }


            Button buttonCTA = (Button) layout.findViewWithTag("NativeCTA");
            if (buttonCTA != null) {
                // Touch handling on the CTA button is removed before the button is considered as a
                // click target.
                buttonCTA.setOnTouchListener(null);
                if (getCtaText() == null) {
                    nativeListener.onAttachFailed("CTA Text is Absent in Ad");
                    return;
                } else {
                    assetTexts.put("NativeCTA", getCtaText());
                    if (buttonCTA.isClickable()) {
                        clickableView.add(buttonCTA);
                        hasClickableView = true;
                    }
                }
            }

            // From here on assets are optional: a null value hides the view with GONE instead of
            // failing the render.
            TextView textDesc2 = (TextView) layout.findViewWithTag("NativeDescription2");
            if (textDesc2 != null) {
                if (getDescription2() == null) {
                    textDesc2.setVisibility(View.GONE);
                } else {
                    assetTexts.put("NativeDescription2", getDescription2());
                    if (textDesc2.isClickable()) {
                        clickableView.add(textDesc2);
                        hasClickableView = true;
                    }
                }
            }

            RatingBar rating = (RatingBar) layout.findViewWithTag("Rating");
            if (rating != null) {
                if (getRating() == null) {
                    rating.setVisibility(View.GONE);
                } else {
                    // The rating is kept as text here and parsed into a float only in onTaskDone.
                    assetTexts.put("Rating", getRating());
                    if (rating.isClickable()) {
                        clickableView.add(rating);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext = (TextView) layout.findViewWithTag("Downloads");
            if (datatext != null) {
                if (getDownloads() == null) {
                    datatext.setVisibility(View.GONE);
                } else {
                    // Downloads, sale price, likes, price, phone, address and display url all
                    // follow the same store-or-hide pattern, keyed by their view tag.
                    assetTexts.put("Downloads", getDownloads());
                    if (datatext.isClickable()) {
                        clickableView.add(datatext);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext_saleprice = (TextView) layout.findViewWithTag("SalePrice");
            if (datatext_saleprice != null) {
                if (getSalePrice() == null) {
                    datatext_saleprice.setVisibility(View.GONE);
                } else {
                    assetTexts.put("SalePrice", getSalePrice());
                    if (datatext_saleprice.isClickable()) {
                        clickableView.add(datatext_saleprice);
                        hasClickableView = true;
                    }
                }
            }


            TextView datatext_likes = (TextView) layout.findViewWithTag("Likes");
            if (datatext_likes != null) {
                if (getLikes() == null) {
                    datatext_likes.setVisibility(View.GONE);
                } else {
                    assetTexts.put("Likes", getLikes());
                    if (datatext_likes.isClickable()) {
                        clickableView.add(datatext_likes);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext_price = (TextView) layout.findViewWithTag("Price");
            if (datatext_price != null) {
                if (getPrice() == null) {
                    datatext_price.setVisibility(View.GONE);
                } else {
                    assetTexts.put("Price", getPrice());
                    if (datatext_price.isClickable()) {
                        clickableView.add(datatext_price);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext_phone = (TextView) layout.findViewWithTag("Phone");
            if (datatext_phone != null) {
                if (getPhone() == null) {
                    datatext_phone.setVisibility(View.GONE);
                } else {
                    assetTexts.put("Phone", getPhone());
                    if (datatext_phone.isClickable()) {
                        clickableView.add(datatext_phone);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext_address = (TextView) layout.findViewWithTag("Address");
            if (datatext_address != null) {
                if (getAddress() == null) {
                    datatext_address.setVisibility(View.GONE);
                } else {
                    assetTexts.put("Address", getAddress());
                    if (datatext_address.isClickable()) {
                        clickableView.add(datatext_address);
                        hasClickableView = true;
                    }
                }
            }

            TextView datatext_displayurl = (TextView) layout.findViewWithTag("DisplayUrl");
            if (datatext_displayurl != null) {
                if (getDisplayUrl() == null) {
                    datatext_displayurl.setVisibility(View.GONE);
                } else {
                    assetTexts.put("DisplayUrl", getDisplayUrl());
                    if (datatext_displayurl.isClickable()) {
                        clickableView.add(datatext_displayurl);
                        hasClickableView = true;
                    }
                }
            }
            // Image Handling
            final RelativeLayout mediaLayout = (RelativeLayout) layout.findViewWithTag("NativeMediaLayout");
            final FrameLayout adchoiceLayout = (FrameLayout) layout.findViewWithTag("NativeAdchoice");
            // Its presence decides that the main image asset, not the medium one, is downloaded.
            ImageView imageMain = (ImageView) layout.findViewWithTag("NativeImageMain");
            boolean isImageMain = false;
            if (imageMain != null) {
                mainImageView = imageMain;
                isImageMain = true;
            }

            // Looked up after NativeImageMain. When both tags exist, mainImageView is the medium
            // view while isImageMain is also true, so the main image url is loaded into the medium
            // view.
            ImageView imageMedium = (ImageView) layout.findViewWithTag("NativeImageMedium");
            boolean isImageMedium = false;
            if (imageMedium != null) {
                mainImageView = imageMedium;
                isImageMedium = true;
            }

            // A media view wins over the static image only when the data has a mediaView, the
            // provider is "facebook", "flurry" or "Vmax", and the layout has a NativeMediaLayout.
            // In those cases the media view replaces the layout's children and the main image is
            // hidden.
            if (getMediaView() != null && provider != null && provider.equals("facebook") && mediaLayout != null) {
                try {
                    // Check if the class is available or not ?
                    Class.forName("com.facebook.ads.MediaView");
                    facebookMediaAvailable = true;
                } catch (Exception e) {
                    Utility.showDebugLog("vmax", "Exception while rendering Facebook MediaView");
                    facebookMediaAvailable = false;
                }
                Object facebookMedia = null;
                if (facebookMediaAvailable) {
                    try {
                        facebookMedia = getMediaView();
                    } catch (Exception e) {
                        facebookMedia = null;
                    }
                }

                if (facebookMedia != null && mediaLayout != null) {
                    mediaLayout.removeAllViews();
                    // The media object must be a RelativeLayout; any other type throws
                    // ClassCastException into the outer catch and stops rendering.
                    mediaLayout.addView((RelativeLayout) facebookMedia);
                    mediaLayout.setVisibility(View.VISIBLE);
                    if (mainImageView != null) {
                        mainImageView.setVisibility(View.GONE);
                    }
                }
            } else if (getMediaView() != null && provider != null && provider.equals("flurry") && mediaLayout != null) {
                // The "flurry" media object is added as a plain View, so any View subclass is
                // accepted.
                View flurry_media = (View) getMediaView();
                if (flurry_media != null && mediaLayout != null) {
                    mediaLayout.removeAllViews();
                    mediaLayout.addView(flurry_media);
                    mediaLayout.setVisibility(View.VISIBLE);
                    if (mainImageView != null) {
                        mainImageView.setVisibility(View.GONE);
                    }
                }
            } else if (getMediaView() != null && provider != null && provider.equals("Vmax") && mediaLayout != null) {
                VmaxNativeMediaView vmax_media = ((VmaxNativeMediaView) getMediaView());
                if (mediaLayout != null) {
                    mediaLayout.removeAllViews();
                    mediaLayout.addView(vmax_media);
                    mediaLayout.setVisibility(View.VISIBLE);
                }
                if (mainImageView != null) {
                    mainImageView.setVisibility(View.GONE);
                }
            } else {
                // Static-image path: the media layout is emptied and hidden, and the image view is
                // shown and filled from the main or medium asset.
                if (mainImageView != null) {
                    if (mediaLayout != null) {
                        mediaLayout.removeAllViews();
                        mediaLayout.setVisibility(View.GONE);

                    }
                    mainImageView.setVisibility(View.VISIBLE);
                    mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (isImageMain) {
                        VmaxImage vmaxImageMain = getMainImage();
                        if (vmaxImageMain != null && vmaxImageMain.getUrl() != null && !TextUtils.isEmpty(vmaxImageMain.getUrl())) {
                            String mainUrl = vmaxImageMain.getUrl();
                            Utility.showDebugLog("vmax", "Main URL=" + mainUrl);
                            // Requested download size 320 by 200, the same size used for the
                            // medium image and for the fallback images.
                            imagesToDownload.add(new NativeImageDownload(mainUrl, mainImageView, 320, 200));
                        } else {
                            Utility.showDebugLog("vmax", "Attempting fallback for imageMain");
                            // The main url is missing or empty, so addFallbackImage may pick
                            // another asset from the view's content description.
                            addFallbackImage(mainImageView, imagesToDownload);
                        }
                    } else if (isImageMedium) {
                        VmaxImage vmaxImageMedium = getMediumImage();
                        if (vmaxImageMedium != null && vmaxImageMedium.getUrl() != null && !TextUtils.isEmpty(vmaxImageMedium.getUrl())) {
                            String mediumUrl = vmaxImageMedium.getUrl();
                            Utility.showDebugLog("vmax", "Medium URL=" + mediumUrl);
                            imagesToDownload.add(new NativeImageDownload(mediumUrl, mainImageView, 320, 200));
                        } else {
                            Utility.showDebugLog("vmax", "Attempting fallback for imageMedium");
                            addFallbackImage(mainImageView, imagesToDownload);
                        }
                    }
                    // The image is added as a click target only on the static-image path; a media
                    // view is never added here.
                    if (mainImageView.isClickable()) {
                        clickableView.add(mainImageView);
                        hasClickableView = true;
                    }
                }
            }

            // Fall back to the title when no other view is clickable
            if (!hasClickableView && textTitle != null) {
                Utility.showDebugLog("vmax", "Making TitleView Clickable");
                // Added even when the title view itself is not clickable, so the ad keeps at least
                // one click target whenever a title view exists.
                clickableView.add(textTitle);
            }

            // AdSource shows text only for provider "flurry" with a sponsored value. Every other
            // case hides the view.
            TextView sponsored_text = (TextView) layout.findViewWithTag("AdSource");
            if (provider != null && provider.equals("flurry")) {
                if (sponsored_text != null) {

                    if (getSponsored() == null) {
                        sponsored_text.setVisibility(View.GONE);
                    } else {
                        sponsored_text.setVisibility(View.VISIBLE);
                        sponsored_text.setText(getSponsored());
                    }
                }
            } else {
                if (sponsored_text != null) {
                    sponsored_text.setVisibility(View.GONE);
                }
            }

            // Ad-choice rendering depends on the provider. "facebook" and "flurry" download an
            // icon into a new ImageView, "admob" inserts the view object supplied in the data, and
            // any other provider empties and hides the container.
            if (provider != null && provider.equals("facebook")) {
                if (getAdChoiceImage() != null && adchoiceLayout != null) {
                    // This icon opens getAdChoiceUrl through the same handler selection that
                    // NativeAdClickListener uses.
                    ImageView adChoiceImagefb = new ImageView(context);
                    if (getAdChoiceImage().getUrl() != null && !TextUtils.isEmpty(getAdChoiceImage().getUrl())) {
                        String adchoiceUrl = getAdChoiceImage().getUrl();
                        Utility.showDebugLog("vmax", "Facebook adchoice icon=" + adchoiceUrl);
                        // Requested download size 15 by 15. Without a url the view is still added,
                        // but nothing is downloaded into it.
                        imagesToDownload.add(new NativeImageDownload(adchoiceUrl, adChoiceImagefb, 15, 15));
                    }
                    adChoiceImagefb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uriFacebook = Uri.parse(getAdChoiceUrl());
                            boolean isCustomTabClient = false;
                            Object clickHandler = Utility.handleChromeandExternalClick(context);
                            Intent intent;
                            if (clickHandler != null && clickHandler instanceof Intent) {
                                intent = (Intent) clickHandler;
                            } else {
                                isCustomTabClient = true;
                                intent = ((CustomTabsIntent) clickHandler).intent;
                            }
                            intent.setData(Uri.parse(uriFacebook.toString()));
                            if (isCustomTabClient) {
                                ((CustomTabsIntent) clickHandler).launchUrl(context,
                                        Uri.parse(uriFacebook.toString()));
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                    adChoiceImagefb.setVisibility(View.VISIBLE);
                    adchoiceLayout.removeAllViews();
                    adchoiceLayout.addView(adChoiceImagefb);
                    adchoiceLayout.setVisibility(View.VISIBLE);
                }

            } else if (provider != null && provider.equals("flurry")) {
                if (getAdChoiceImage() != null && adchoiceLayout != null) {
                    ImageView adChoiceImageFlurry = new ImageView(context);
                    // The tag lets other code find the created icon inside the container.
                    adChoiceImageFlurry.setTag("AdChoiceImage");
                    if (getAdChoiceImage().getUrl() != null && !TextUtils.isEmpty(getAdChoiceImage().getUrl())) {
                        String adchoiceUrl = getAdChoiceImage().getUrl();
                        Utility.showDebugLog("vmax", "Flurry adchoice icon=" + adchoiceUrl);
                        imagesToDownload.add(new NativeImageDownload(adchoiceUrl, adChoiceImageFlurry, 15, 15));
                    }
                    adChoiceImageFlurry.setVisibility(View.VISIBLE);
                    adchoiceLayout.removeAllViews();
                    adchoiceLayout.addView(adChoiceImageFlurry);
                    adchoiceLayout.setVisibility(View.VISIBLE);
                }
            } else if (provider != null && provider.equals("admob")) {
                // Admob adchoice
                if (adchoiceLayout != null) {
                    // Cleared before the null checks, so an "admob" ad without an ad-choice view
                    // leaves the container empty but does not hide it.
                    adchoiceLayout.removeAllViews();
                }
                if (getAdChoiceView() != null && adchoiceLayout != null) {
                    // Only the two AdMob ad view types are added, yet the container is shown even
                    // when the object is neither of them.
                    if (getAdChoiceView() instanceof NativeAppInstallAdView) {
                        NativeAppInstallAdView adMobAppInstallAdView = (NativeAppInstallAdView) getAdChoiceView();
                        adchoiceLayout.addView(adMobAppInstallAdView);
                    } else if (getAdChoiceView() instanceof NativeContentAdView) {
                        NativeContentAdView adMobContentAdView = (NativeContentAdView) getAdChoiceView();
                        adchoiceLayout.addView(adMobContentAdView);
                    }
                    Utility.showInfoLog("vmax", "add admob adchoice  :");
                    adchoiceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (adchoiceLayout != null) {
                    adchoiceLayout.removeAllViews();
                    adchoiceLayout.setVisibility(View.GONE);

                }
            }

            // The loader downloads every queued image and then calls exactly one of the two
            // listener methods below.
            ImageLoader imageDownloader = new ImageLoader(imagesToDownload);
            imageDownloader.setNativeImageDownloadListener(new NativeImageDownloadListener() {
                @Override
                public void onTaskDone() {
                    Utility.showErrorLog("vmax", "onTaskDone");

                    try {
                        // Each stored tag is looked up again in the layout and given its text.
                        // NativeCTA goes to a Button, and Rating is parsed as a float, hiding the
                        // bar when parsing fails: "4.5" shows 4.5 stars while "N/A" hides it.
                        // Every other tag is treated as a TextView.
                        String[] assetKeySet = assetTexts.keySet().toArray(new String[0]);
                        for (int i = 0; i < assetKeySet.length; i++) {
                            if (assetKeySet[i].equals("NativeCTA")) {
                                Button buttonCTA = (Button) layout.findViewWithTag(assetKeySet[i]);
                                if (buttonCTA != null) {
                                    buttonCTA.setText(assetTexts.get(assetKeySet[i]));
                                }
                            } else if (assetKeySet[i].equals("Rating")) {
                                RatingBar rating = (RatingBar) layout.findViewWithTag(assetKeySet[i]);
                                if (rating != null) {
                                    try {
                                        rating.setRating(Float.parseFloat(assetTexts.get(assetKeySet[i])));
                                    } catch (Exception e) {
                                        // Hide the rating when it cannot be parsed
                                        try {
                                            rating.setVisibility(View.GONE);
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            } else {
                                TextView textView = (TextView) layout.findViewWithTag(assetKeySet[i]);
                                if (textView != null) {
                                    textView.setText(assetTexts.get(assetKeySet[i]));
                                }
                            }

                        }

                        // Success is reported before the "inmobi" setup and registerView run, so a
                        // failure in those steps follows an onAttachSuccess.
                        if (nativeListener != null) {
                            nativeListener.onAttachSuccess(null);
                        }
                    } catch (Exception e1) {
                        if (nativeListener != null) {
                            nativeListener.onAttachFailed("Unable to render Native Ad");
                        }
                    }

                    // The "inmobi" path builds its primary view through reflection, so the SDK
                    // class is needed only at runtime; if the class is missing, inmobiView stays
                    // null.
                    if (getInmobiPrimaryView() != null && provider != null && provider.equals("inmobi")) {
                        try {
                            inmobiNativeClass = Class.forName("com.inmobi.ads.InMobiNative");
                            hasInmobiClass = true;
                        } catch (Exception e) {
                            Utility.showInfoLog("vmax", "VmaxNativeContentStream check mediaview class exception: " + e.getMessage());
                            hasInmobiClass = false;
                            inmobiNativeClass = null;
                        }
                        if (hasInmobiClass) {
                            try {
                                inmobiView = getInmobiPrimaryView();
                            } catch (Exception e) {
                                inmobiView = null;
                            }
                        } else {
                            inmobiView = null;
                        }

                        try {
                            ViewGroup inmobiMediaViewContainer = null;
                            // Parameter types for getPrimaryViewOfWidth: Context, View, ViewGroup
                            // and int.
                            Class[] cArg = new Class[4];
                            cArg[0] = Context.class;
                            cArg[1] = View.class;
                            cArg[2] = ViewGroup.class;
                            cArg[3] = Integer.TYPE;
                            int inmobiMediaWidth = 0;

                            // The media layout is preferred and its current width is passed, which
                            // is 0 if it has not been laid out yet. The ad-choice layout is used
                            // next with a width of 25. Without either container an error is
                            // reported instead.
                            if (mediaLayout != null) {
                                inmobiMediaViewContainer = mediaLayout;
                                inmobiMediaWidth = mediaLayout.getWidth();
                            } else if (adchoiceLayout != null) {
                                inmobiMediaViewContainer = adchoiceLayout;
                                inmobiMediaWidth = 25;
                            } else {
                                inmobiMediaViewContainer = null;
                            }

                            if (inmobiMediaViewContainer != null) {
                                // getDeclaredMethod finds the method on the reflected class
                                // itself; a missing method or a failed invoke is printed and skips
                                // inserting the primary view.
                                Method method = inmobiNativeClass.getDeclaredMethod("getPrimaryViewOfWidth", cArg);
                                primaryView = (View) method.invoke(inmobiView, context, layout, inmobiMediaViewContainer, inmobiMediaWidth);

                                Utility.showInfoLog("vmax", "Inmobi media view to layout");

                                // Detach the primary view from a previous parent before adding it
                                if (primaryView.getParent() != null) {
                                    ((ViewGroup) primaryView.getParent()).removeView(primaryView);
                                }
                                // The container is emptied so the primary view is its only child,
                                // and the main image is hidden as with the other media views.
                                inmobiMediaViewContainer.removeAllViews();
                                inmobiMediaViewContainer.addView(primaryView);
                                inmobiMediaViewContainer.setVisibility(View.VISIBLE);
                                if (mainImageView != null) {
                                    mainImageView.setVisibility(View.GONE);
                                }


                            } else {
                                Utility.showErrorLog("vmax", "Insufficient elements to render Inmobi Native Ad.");
                                // Error code "1013" is reported to adListener when the layout has
                                // neither container for the primary view.
                                VmaxAdError error = new VmaxAdError();
                                error.setErrorTitle("Insufficient XML elements to render");
                                error.setErrorCode("1013");
                                adListener.onAdError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both branches make the ad view visible and register the layout as both
                        // the visibility container and the root for click lookups.
                        adView.setVisibility(View.VISIBLE);
                        registerView(adView, layout, layout, clickableView);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                        registerView(adView, layout, layout, clickableView);
                    }
                }

                @Override
                public void onTaskError() {
                    // A failed download reports failure only; the texts stay unset and the ad is
                    // not registered.
                    if (nativeListener != null) {
                        nativeListener.onAttachFailed("Native Image Assets Download Failed");
                    }
                }
            });
            // Downloads start here and renderAd returns before they finish; everything after the
            // download happens in the listener.
            imageDownloader.execute();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true when adchoiceActionURL holds a non-empty string, and stores it in
     * adChoiceActionUrl as a side effect. A non-string value throws ClassCastException, which is
     * not caught here but by the try block in registerView.
     */
    private boolean hasAdChoice() {
        boolean hasAdChoice = false;
        if (adData != null) {
            if (adData.has("adchoiceActionURL")) {
                try {
                    adChoiceActionUrl = (String) adData.get("adchoiceActionURL");
                    if (adChoiceActionUrl != null && !TextUtils.isEmpty(adChoiceActionUrl)) {
                        hasAdChoice = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return hasAdChoice;
    }

    /**
     * Ad payload read by key. Besides strings it can hold live objects such as mediaView,
     * adChoiceView, inmobiPrimaryView and an onConfigChangeHappened Boolean.
     */
    private JSONObject adData;
    /**
     * Written by hasAdChoice, read by NativeAdClickListener and getAdChoiceActionUrl.
     */
    String adChoiceActionUrl;
    /**
     * Set only in registerView for non-mediated video ads. Being non-null switches pause, resume,
     * scroll and click handling to video behaviour.
     */
    private VmaxNativeMediaView mediaView;

    /**
     * The tracker maps are created here rather than in renderAd, so they exist for any impression
     * or click that comes before rendering.
     */
    public NativeAdController(JSONObject adDataObject, Context context) {
        this.context = context;
        impressionTrackers = new HashMap<String, Boolean>();
        clickTrackers = new HashMap<String, Boolean>();
        this.adData = adDataObject;
    }

    /**
     * Returns the same object the controller reads and changes, such as the removal of
     * onConfigChangeHappened, not a copy.
     */
    final JSONObject getAdData() {
        return adData;
    }

    /**
     * Marks the ad as mediated and maps the adapter name to a provider key by substring, checked
     * in order. A name containing "FlurryNative" gives "flurry", while a null or unmatched name
     * keeps "Vmax" and still leaves the ad mediated.
     */
    public final void initProvider(String providerName, VmaxMediationSelector vmaxMediationSelector) {
        mediationSelector = vmaxMediationSelector;
        mediated = true;
        this.providerName = providerName;
        if (this.providerName != null) {
            if (this.providerName.indexOf("GooglePlayServicesNative") != -1) {
                provider = "admob";
            } else if (this.providerName.indexOf("Inmobi") != -1) {
                provider = "inmobi";
            } else if (this.providerName.indexOf("FaceBookNative") != -1) {
                provider = "facebook";
            } else if (this.providerName.indexOf("FlurryNative") != -1) {
                provider = "flurry";
            } else {
                provider = "Vmax";
            }
        } else {
            provider = "Vmax";
        }
    }

    public final String getAdChoiceActionUrl() {
        return this.adChoiceActionUrl;
    }

    /**
     * Returns Advertisement title.
     *
     * @return String
     */
    public final String getTitle() {
        // A missing key gives null. A non-string value throws ClassCastException, which this
        // getter does not catch, since it catches only JSONException.
        String title = null;
        if (adData != null) {
            if (adData.has("title")) {
                try {
                    title = (String) adData.get("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return title;
    }

    /**
     * Returns Advertisement description.
     *
     * @return String
     */
    public final String getDescription() {
        // Same lookup rules as getTitle, for the desc key.
        String desc = null;
        if (adData != null) {
            if (adData.has("desc")) {
                try {
                    desc = (String) adData.get("desc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return desc;
    }

    /**
     * Returns Advertisement icon image.
     *
     * @return VmaxImage which contains url , width & height of icon image
     */
    public final VmaxImage getIconImage() {
        // Refreshes the cached icon from the data on each call; absent keys keep earlier values.
        // Sizes are stored as strings and parsed, so "48" becomes 48. A non-numeric width jumps to
        // the catch and leaves the height and image view unset for that call.
        try {
            String url = null;
            int width;
            int height;
            ImageView iv;
            if (iconImage == null) {
                iconImage = new VmaxImage();
            }
            if (adData != null) {
                if (adData.has("imageIcon")) {
                    url = (String) adData.get("imageIcon");
                    if (iconImage != null) {
                        iconImage.setUrl(url);
                    }
                }
                if (adData.has("imageIcon_width")) {
                    width = Integer.parseInt((String) adData.get("imageIcon_width"));
                    if (iconImage != null) {
                        iconImage.setWidth(width);
                    }
                }
                if (adData.has("imageIcon_height")) {
                    height = Integer.parseInt((String) adData.get("imageIcon_height"));
                    if (iconImage != null) {
                        iconImage.setHeight(height);
                    }
                }
                if (adData.has("imageIcon_imageView")) {
                    iv = (ImageView) adData.get("imageIcon_imageView");
                    if (iconImage != null) {
                        iconImage.setImageView(iv);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconImage;
    }

    /**
     * Returns Advertisement medium image.
     *
     * @return VmaxImage which contains url , width & height of medium image
     */
    public final VmaxImage getMediumImage() {
        // Same refresh rules as getIconImage for the imageMedium keys, except that exceptions are
        // dropped silently.
        try {
            String url = null;
            int width;
            int height;
            ImageView iv;
            if (mediumImage == null) {
                mediumImage = new VmaxImage();
            }
            if (adData != null) {
                if (adData.has("imageMedium")) {
                    url = (String) adData.get("imageMedium");
                    if (mediumImage != null) {
                        mediumImage.setUrl(url);
                    }
                }
                if (adData.has("imageMedium_width")) {
                    width = Integer.parseInt((String) adData.get("imageMedium_width"));
                    if (mediumImage != null) {
                        mediumImage.setWidth(width);
                    }
                }
                if (adData.has("imageMedium_height")) {
                    height = Integer.parseInt((String) adData.get("imageMedium_height"));
                    if (mediumImage != null) {
                        mediumImage.setHeight(height);
                    }
                }
                if (adData.has("imageMedium_imageView")) {
                    iv = (ImageView) adData.get("imageMedium_imageView");
                    if (mediumImage != null) {
                        mediumImage.setImageView(iv);
                    }
                }
            }
        } catch (Exception e) {
        }
        return mediumImage;
    }

    /**
     * Returns Advertisement cta text.
     *
     * @return String CTA Text
     */
    public final String getCtaText() {
        // renderAd treats a null result as a missing CTA when the layout has a NativeCTA button.
        String ctaText = null;
        if (adData != null) {
            if (adData.has("ctaText")) {
                try {
                    ctaText = (String) adData.get("ctaText");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ctaText;
    }

    /**
     * Returns Advertisement main image.
     *
     * @return VmaxImage which contains url , width & height of main image
     */
    public final VmaxImage getMainImage() {
        // Same refresh rules as getIconImage for the imageMain keys; exceptions are dropped
        // silently.
        try {
            String url = null;
            int width;
            int height;
            ImageView iv;
            if (mainImage == null) {
                mainImage = new VmaxImage();
            }
            if (adData != null) {
                if (adData.has("imageMain")) {
                    url = (String) adData.get("imageMain");
                    if (mainImage != null) {
                        mainImage.setUrl(url);
                    }
                }
                if (adData.has("imageMain_width")) {
                    width = Integer.parseInt((String) adData.get("imageMain_width"));
                    if (mainImage != null) {
                        mainImage.setWidth(width);
                    }
                }
                if (adData.has("imageMain_height")) {
                    height = Integer.parseInt((String) adData.get("imageMain_height"));
                    if (mainImage != null) {
                        mainImage.setHeight(height);
                    }
                }
                if (adData.has("imageMain_imageView")) {
                    iv = (ImageView) adData.get("imageMain_imageView");
                    if (mainImage != null) {
                        mainImage.setImageView(iv);
                    }
                }
            }
        } catch (Exception e) {
        }
        return mainImage;
    }

    /**
     * Returns Advertisement adchoice view.
     *
     * @return Object Adchoice view
     */
    private Object getAdChoiceView() {
        // Returns the raw object. renderAd uses it only for provider "admob" and adds it only when
        // it is one of the two AdMob ad view types.
        Object obj = null;
        if (adData != null) {
            if (adData.has("adChoiceView")) {
                try {
                    obj = adData.get("adChoiceView");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Returns view of Advertisement media.
     *
     * @return Object FbMediaView/ FlurryView
     */
    public final Object getMediaView() {
        // Returns the raw object. Its run-time type decides the cast used by each renderAd branch
        // and by registerView.
        Object obj = null;
        if (adData != null) {
            if (adData.has("mediaView")) {
                try {
                    obj = adData.get("mediaView");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Returns view of Advertisement inmobi primary view.
     *
     * @return Object InmobiPrimaryView
     */
    public final Object getInmobiPrimaryView() {
        // Returns the raw object that serves as the receiver of the reflective
        // getPrimaryViewOfWidth call.
        Object obj = null;
        if (adData != null) {
            if (adData.has("inmobiPrimaryView")) {
                try {
                    obj = adData.get("inmobiPrimaryView");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    public final String getType() {
        // Returns "Vmax" when the type key is absent but null when adData itself is null.
        String type = null;
        if (adData != null) {
            if (adData.has("type")) {
                try {
                    type = (String) adData.get("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                type = "Vmax";
            }
        }
        return type;
    }

    /**
     * Returns Advertisement adchoice image.
     *
     * @return VmaxImage which contains url , width & height of adchoice image
     */
    public final VmaxImage getAdChoiceImage() {
        // Same refresh rules as getIconImage for the imageAdChoiceIcon keys; exceptions are
        // dropped silently.
        try {
            String url = null;
            int width;
            int height;
            ImageView iv;
            if (adChoiceImage == null) {
                adChoiceImage = new VmaxImage();
            }
            if (adData != null) {
                if (adData.has("imageAdChoiceIcon")) {
                    url = (String) adData.get("imageAdChoiceIcon");
                    if (adChoiceImage != null) {
                        adChoiceImage.setUrl(url);
                    }
                }
                if (adData.has("imageAdChoiceIcon_width")) {
                    width = Integer.parseInt((String) adData.get("imageAdChoiceIcon_width"));
                    if (adChoiceImage != null) {
                        adChoiceImage.setWidth(width);
                    }
                }
                if (adData.has("imageAdChoiceIcon_height")) {
                    height = Integer.parseInt((String) adData.get("imageAdChoiceIcon_height"));
                    if (adChoiceImage != null) {
                        adChoiceImage.setHeight(height);
                    }
                }
                if (adData.has("imageAdChoiceIcon_imageView")) {
                    iv = (ImageView) adData.get("imageAdChoiceIcon_imageView");
                    if (adChoiceImage != null) {
                        adChoiceImage.setImageView(iv);
                    }
                }
            }
        } catch (Exception e) {
        }
        return adChoiceImage;
    }

    /**
     * Returns Advertisement sponsored value.
     *
     * @return String
     */
    public final String getSponsored() {
        // Read only for provider "flurry", where null hides the AdSource view.
        String sponsored = null;
        if (adData != null) {
            if (adData.has("sponsored")) {
                try {
                    sponsored = (String) adData.get("sponsored");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return sponsored;
    }

    /**
     * Returns Advertisement description2 value.
     *
     * @return String
     */
    public final String getDescription2() {
        // Optional asset; renderAd hides NativeDescription2 when this is null.
        String desc2 = null;
        if (adData != null) {
            if (adData.has("desc2")) {
                try {
                    desc2 = (String) adData.get("desc2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return desc2;
    }

    private String getRating() {
        // Returned as text; parsing into a float happens only when the rating is shown.
        String rating = null;
        if (adData != null) {
            if (adData.has("rating")) {
                try {
                    rating = (String) adData.get("rating");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return rating;
    }

    public final String getAdChoiceUrl() {
        // A different key from the adchoiceActionURL read by hasAdChoice. This one supplies the
        // url for the "facebook" ad-choice icon.
        String adchoice_url = null;
        if (adData != null) {
            if (adData.has("adChoiceUrl")) {
                try {
                    adchoice_url = (String) adData.get("adChoiceUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return adchoice_url;
    }

    /**
     * Optional asset for the Downloads tag; null hides the view.
     */
    private String getDownloads() {
        String downloads = null;
        if (adData != null) {
            if (adData.has("downloads")) {
                try {
                    downloads = (String) adData.get("downloads");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return downloads;
    }

    /**
     * Optional asset for the Price tag; null hides the view.
     */
    private String getPrice() {
        String price = null;
        if (adData != null) {
            if (adData.has("price")) {
                try {
                    price = (String) adData.get("price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return price;
    }

    /**
     * Optional asset for the Likes tag; null hides the view.
     */
    private String getLikes() {
        String likes = null;
        if (adData != null) {
            if (adData.has("likes")) {
                try {
                    likes = (String) adData.get("likes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return likes;
    }

    /**
     * Optional asset for the Phone tag; null hides the view.
     */
    private String getPhone() {
        String phone = null;
        if (adData != null) {
            if (adData.has("phone")) {
                try {
                    phone = (String) adData.get("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return phone;
    }

    /**
     * Optional asset for the SalePrice tag, read from the salePrice key.
     */
    private String getSalePrice() {
        String saleprice = null;
        if (adData != null) {
            if (adData.has("salePrice")) {
                try {
                    saleprice = (String) adData.get("salePrice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return saleprice;
    }

    /**
     * Optional asset for the Address tag; null hides the view.
     */
    private String getAddress() {
        String address = null;
        if (adData != null) {
            if (adData.has("address")) {
                try {
                    address = (String) adData.get("address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }

    /**
     * Optional asset for the DisplayUrl tag; null hides the view.
     */
    private String getDisplayUrl() {
        String displayUrl = null;
        if (adData != null) {
            if (adData.has("displayUrl")) {
                try {
                    displayUrl = (String) adData.get("displayUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return displayUrl;
    }

    /**
     * Picks the link for the video media view. An openable linkUrl is returned as is; an
     * unopenable linkUrl with a linkFallback gives the fallback; a missing linkUrl gives
     * linkFallback or null. An unopenable linkUrl without any linkFallback is still returned.
     */
    private String getClickUrl() {
        String linkUrl = null;
        if (adData != null) {
            if (adData.has("linkUrl")) {
                try {
                    linkUrl = (String) getValue("linkUrl");
                    Utility.showInfoLog("vmax", "Native click url: " + linkUrl);
                    // Keep the click url when it can be opened or there is no fallback
                    if ((linkUrl != null && !linkUrl.equals("") && IntentUtils.isIntentActivityAvailable(context, linkUrl))
                            || !adData.has("linkFallback")) {
                        return linkUrl;
                    } else {
                        String fallbackUrl = (String) getValue("linkFallback");
                        Utility.showInfoLog("vmax", "Native fallback click url: " + fallbackUrl);
                        return fallbackUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (adData.has("linkFallback")) {
                try {
                    String fallbackUrl = (String) getValue("linkFallback");
                    Utility.showInfoLog("vmax", "Native Fallback click url: " + fallbackUrl);
                    return fallbackUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return linkUrl;
    }

    /**
     * Runs on every scroll in the container's tree and from the delayed checks. While
     * onConfigChangeHappened is true in the data, nothing is measured and the flag is removed 1 s
     * later, so checks in that window are skipped. Otherwise a fullscreen video is left alone, and
     * the measured percentage drives handleImpression and then either video control or the visible
     * and hidden edge reports.
     */
    @Override
    public final void onScrollChanged() {
        try {
            boolean noConfigChange = true;
            if (adData.has("onConfigChangeHappened")) {
                // The value must be a Boolean; any other type throws into the catch, and the check
                // is skipped.
                Boolean configChanged = (Boolean) getValue("onConfigChangeHappened");
                noConfigChange = !configChanged.booleanValue();
            }

            if (noConfigChange) {
                // A fullscreen video gets no measurement, impression or viewability report from
                // this check.
                if (mediaView != null && mediaView.isNativeFullscreen()) {
                } else {

                    int percentage = getVisiblePercent(adContainer);
                    handleImpression(percentage);
                    if (mediaView != null) {
                        controlVideo(percentage, mediaView);
                    } else {
                        // Report viewability of non video ads
                        if (percentage >= 50) {
                            if (!visibleReported) {
                                if (adView != null) {
                                    visibleReported = true;
                                    hiddenReported = false;
                                    adView.onAdView(2);
                                    adView.onNativeAdVisible();
                                }
                            }
                        } else {
                            if (!hiddenReported) {
                                if (adView != null) {
                                    visibleReported = false;
                                    hiddenReported = true;
                                    adView.onAdView(1);
                                    adView.onNativeAdHidden();
                                }
                            }
                        }
                    }

                }
            } else {
                // Removed after a delay rather than at once, so scroll checks in the next second
                // are also skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adData.remove("onConfigChangeHappened");
                        } catch (Exception e) {
                        }
                    }
                }, 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At 50% or more, in-view status is sent, and the video is started if it never started or
     * resumed unless it is already resumed or completed. Below 50%, a started video is paused
     * once. The method is synchronized on the controller, the same monitor the mediated impression
     * thread uses.
     */
    private synchronized void controlVideo(int percentage, VmaxNativeMediaView videoView) {
        if (percentage >= 50) {
            videoView.sendStatusForAdInView();
            boolean isVideoStarted = videoView.isStartVideoFired();
            if (isVideoStarted) {
                if (!videoView.isVideoAlreadyResumed() && !videoView.isVideoCompleted()) {
                    Utility.showDebugLog("vmax", "Resuming Video!!");
                    videoView.handleResumeVideo();
                    adView.onNativeAdVisible();
                }
            } else {
                videoView.startVideo();
            }
        } else {
            boolean isVideoStarted = videoView.isStartVideoFired();
            if (isVideoStarted) {
                if (!videoView.isVideoAlreadyPaused()) {
                    Utility.showDebugLog("vmax", "Pausing Video!!");
                    videoView.handlePauseVideo();
                    adView.onNativeAdHidden();
                }
            }
        }
    }

    /**
     * Percentage of the view's area that is on screen, rounded down. Example: a 400x300 view with
     * a visible rect of 400x150 gives 60000*100/120000 = 50.
     */
    public static int getVisiblePercent(View v) {
        if (v != null && v.isShown()) {
            Rect r = new Rect();
            boolean isVisible = v.getGlobalVisibleRect(r);
            if (isVisible) {
                int visibleArea = r.width() * r.height();
                int fullArea = v.getWidth() * v.getHeight();
                double percentage = (visibleArea * 100.0) / fullArea;
                return (int) percentage;
            }
        }
        // -1 means the view is null, not shown, or has no visible rect, and every caller treats it
        // as under 50%.
        return -1;
    }

    /**
     * Generic lookup: absent key or null adData gives null, and the caller casts the result.
     */
    private Object getValue(String key) {

        Object obj = null;
        if (adData != null) {
            if (adData.has(key)) {
                try {
                    obj = adData.get(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Resolves the click url (linkUrl, or linkFallback when linkUrl is empty, which also disables
     * the later fallback retry) and attaches one click handler in one of three ways. With a list,
     * every listed view gets it when all are found under the root view; without a list, each
     * direct child of a ViewGroup root gets it; otherwise the single view does. With no usable
     * url, no listener is set.
     */
    private void registerClickListeners(final View view, List<View> listOfView) {
        try {
            Utility.showDebugLog("vmax", "processClick: " + view);
            Utility.showDebugLog("vmax", "processClick listOfView: " + listOfView);
            if (view != null) {
                clickUrl = (String) getValue("linkUrl");
                Utility.showInfoLog("vmax", "Native click url: " + clickUrl);
                useFallbackUrl = true;

                if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                    useFallbackUrl = false;
                    clickUrl = (String) getValue("linkFallback");
                    Utility.showInfoLog("vmax", "fallback click url: " + clickUrl);
                }

                int i;
                if (listOfView != null) {
                    if (clickUrl != null && !clickUrl.equals("")) {
                        for (i = 0; i < listOfView.size(); i++) {
                            // Each listed view is looked up by id under the root. The first one
                            // not found sets clickState 0 and stops the check, so no view in the
                            // list gets a listener.
                            View foundView = view.findViewById(listOfView.get(i).getId());
                            if (foundView != null) {
                                clickState = 1;

                            } else {
                                clickState = 0;
                                break;
                            }
                        }
                        if (clickState == 1) {
                            for (i = 0; i < listOfView.size(); i++) {
                                // Each handler marks the ad as interacted and calls onAdClick when
                                // a listener is set, counts the impression with 51, runs the
                                // video's impression task if there is a video, and then opens the
                                // click url.
                                listOfView.get(i).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (adListener != null) {
                                            adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
                                            Utility.showDebugLog("vmax", "Callback onAdClick()");
                                            adListener.onAdClick();
                                            adView.dissmissNativeIconExpandView();
                                        }
                                        // A click counts as more than half visible
                                        handleImpression(51);
                                        if (mediaView != null) {
                                            mediaView.performImpressionTask();
                                        }
                                        openClickUrl();
                                    }
                                });
                            }
                        } else {
                            Utility.showErrorLog("vmax", "Invalid view provided for registering click");
                        }
                    }
                } else if (clickUrl != null && !clickUrl.equals("")) {
                    if (view instanceof ViewGroup) {
                        ViewGroup parentView = (ViewGroup) view;
                        // Only direct children get the handler; nested descendants and the root
                        // itself do not.
                        for (i = 0; i < parentView.getChildCount(); i++) {
                            parentView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (adListener != null) {
                                        adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
                                        Utility.showDebugLog("vmax", "Callback onAdClick()");
                                        adListener.onAdClick();
                                        adView.dissmissNativeIconExpandView();
                                    }
                                    // A click counts as more than half visible
                                    handleImpression(51);
                                    if (mediaView != null) {
                                        mediaView.performImpressionTask();
                                    }
                                    Utility.showDebugLog("vmax", "onClick list of view: " + v);
                                    openClickUrl();
                                }
                            });
                        }
                    } else {
                        // For Single view
                        Utility.showDebugLog("vmax", "Handling View for vmax Native aD");
                        // A non-ViewGroup root gets the handler directly.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (adListener != null) {
                                    adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
                                    Utility.showDebugLog("vmax", "Callback onAdClick()");
                                    adListener.onAdClick();
                                    adView.dissmissNativeIconExpandView();
                                }
                                // A click counts as more than half visible
                                handleImpression(51);
                                if (mediaView != null) {
                                    mediaView.performImpressionTask();
                                }
                                openClickUrl();
                            }
                        });
                    }
                }
            } else {
                Utility.showErrorLog("vmax", "Must provide a View");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the image view's content description as a hint: "NativeImageMain" or
     * "NativeImageMedium", with case ignored, picks that asset's url. A main view whose main url
     * is missing can then show the medium image when its description is "NativeImageMedium". The
     * description is cleared first, so the hint works only once per view.
     */
    private void addFallbackImage(ImageView imageView, HashSet<NativeImageDownload> imagesToDownload) {
        String contentDescription = null;
        if (imageView != null && imageView.getContentDescription() != null) {
            contentDescription = imageView.getContentDescription().toString();
        }
        if (contentDescription != null) {
            imageView.setContentDescription(null);
            String mainUrl = null;
            if (contentDescription != null && contentDescription.equalsIgnoreCase("NativeImageMain")) {
                VmaxImage vmaxImageMain = getMainImage();
                if (vmaxImageMain != null && vmaxImageMain.getUrl() != null && !TextUtils.isEmpty(vmaxImageMain.getUrl())) {
                    mainUrl = vmaxImageMain.getUrl();
                }
            } else if (contentDescription != null && contentDescription.equalsIgnoreCase("NativeImageMedium")) {
                VmaxImage vmaxImageMedium = getMediumImage();
                if (vmaxImageMedium != null && vmaxImageMedium.getUrl() != null && !TextUtils.isEmpty(vmaxImageMedium.getUrl())) {
                    mainUrl = vmaxImageMedium.getUrl();
                }
            }
            if (mainUrl != null) {
                imagesToDownload.add(new NativeImageDownload(mainUrl, imageView, 320, 200));
            }
        }
    }

    /**
     * A null ad view is ignored.
     */
    public static void trackAdView(VmaxAdView adView) {
        if (adView != null) {
            adView.trackNativeAd();
        }
    }

    /**
     * True when the layout has a view tagged NativeMediaLayout. The cast needs that view to be a
     * RelativeLayout, as renderAd also needs.
     */
    static boolean hasMediaLayout(RelativeLayout layout) {
        RelativeLayout mediaLayout = (RelativeLayout) layout.findViewWithTag("NativeMediaLayout");
        if (mediaLayout != null) {
            return true;
        } else {
            return false;
        }
    }
}
