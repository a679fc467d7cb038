package com.dorvero.android.ads.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.network.RequestCallbacks;
import com.dorvero.android.ads.network.RequestClient;
import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.IntentUtils;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import org.apache.commons.io.FilenameUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the close button, dismiss listener for the popup, and
 * CallbackListener so that onCallBack can be invoked on it, besides holding all MRAID state for
 * one adView.
 */
public final class MraidAdController extends AdController implements View.OnClickListener, PopupWindow.OnDismissListener, AdController.CallbackListener, Constants.MraidCommands, Constants.MraidJsonKeys, Constants.VideoAdParameters {

    /**
     * Last value received through setOrientationProperties, replayed to the ad by
     * getOrientationProperties; it stays null until the ad sets one, in which case that command
     * sends nothing.
     */
    OrientationProperties orientationProperties;


    /**
     * Static, so it tracks a single controller across all ads: assigned just before the OPEN
     * command starts WebViewFullscreenActivity and cleared by onCallBack(true).
     */
    public static AdController.CallbackListener activeController;
    /**
     * Static and shared by every controller; created lazily by expand and resize, and unregistered
     * and nulled by dismissExpandView or by loadAdContent on an empty response, which affects
     * whichever controller registered it.
     */
    public static OrientationReceiver configurationReceiver;
    VmaxAdView adView;
    private List<String> allowedUrls = null;
    /**
     * The web view taken out of adView by expandWebView. While it is set and not destroyed,
     * executeJavascript sends scripts to it rather than to adView's children; onDismiss later
     * re-adds it to a banner or destroys it.
     */
    private VmaxCustomWebview customWebView;
    /**
     * When this equals "2", ignoring case, loadAdContent prefixes the response with a script that
     * sets vservIsCachingEnabled to 1.
     */
    private String cachingMode;
    /**
     * Inflated from the layout resource vmax_billboard_layout; it holds the moved web view at
     * index 0 and becomes the popup's content.
     */
    public RelativeLayout container;
    /**
     * Non-null only between showPopup and dismissExpandView; onDismiss does its work only while
     * this is still set.
     */
    private PopupWindow popupWindow;
    private View webView;
    private boolean contentSizeLocked;
    private int widthOffset = 0;
    private int heightOffset = 0;
    private int leftOffset = 0;
    private int topOffset = 0;
    private int rightOffset = 0;
    private int bottomOffset = 0;
    /**
     * Parsed with Color.parseColor as the container background behind the transparent web view.
     */
    private String backgroundColor = "#000000";
    private int startX = 0;
    private int startY = 0;
    private int stage = 0;

    private String landscapeFrameName = "vmax_frame_land";
    private String portraitFrameName = "vmax_frame_port";

    /**
     * Built with the one-argument constructor, so it runs on the Looper of the thread that creates
     * the controller. Message 0 carries the ad response in a Bundle under the key "response".
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    final Bundle bundle = msg.getData();
                    final String responseFinal = bundle.getString("response");
                    // Headers are read from getAdSettings() when the message is handled, not taken
                    // from the constructor argument.
                    loadAdContent(responseFinal, getAdSettings().getHeaders());
                    break;
                default:
                    break;
            }

            // Returning true marks the message as handled, so the Handler's own handleMessage is
            // not called as well.
            return true;
        }
    });
    /**
     * Looked up by the resource name iv_close_button each time a popup is built; its visibility
     * decides whether the back key closes the ad in setBackKeyListener.
     */
    private ImageView closeButton;
    /**
     * Read by expandWebView only when the popup is built, so shouldUseCustomClose must arrive
     * before or with expand to take effect; resize forces it to false.
     */
    private boolean showCloseButton = true;
    /**
     * Set whenever this controller changes the activity's requested orientation; onDismiss uses it
     * to restore adView.getPreviousOrientation() once and then clears it.
     */
    private boolean orientationLocked = false;
    /**
     * True after resize and false after expand. When it is true, closing only removes the popup
     * and leaves the ad neither dismissed nor collapsed, and showPopup does not pause refresh.
     */
    private boolean isResized = false;
    private ProgressBar progressBar;
    /**
     * Holds the args of the last setResizeProperties command; resize expects a nested
     * "resizeProperties" map with width and height in dp.
     */
    private Map<String, Object> resizeProperties;
    private boolean loaded;
    /**
     * When false, loadAdContent forwards the response unchanged and skips header handling and the
     * caching prefix.
     */
    private boolean mraidEnabled = true;
    /**
     * Each HeaderSet flag records that its header was present and non-empty. Only then does
     * showPopup write the paired value into the web view settings, so the web view keeps its own
     * default otherwise.
     */
    private boolean autoLaunchWindows = false;
    private boolean autoLaunchHeaderSet = false;
    private boolean manualMediaPlayback = false;
    private boolean manualMediaHeaderSet = false;
    /**
     * Cached by getScreenOrientation, -1 until computed. It is sent to the fullscreen activity and
     * used by applyOrientation when Unity is present.
     */
    private int unityOrientation = -1;

    /**
     * Stores its collaborators and defers parsing by queuing message 0. The response callback
     * therefore fires later on the handler's thread, never inside this constructor.
     */
    public MraidAdController(String response, Map<String, String> headers, AdController.ResponseListener callback,
            VmaxAdView adView, String cachingMode) {
        this.callback = callback;
        this.adView = adView;
        this.cachingMode = cachingMode;
        setHeaders(headers);
        // Parse the response on the handler's thread.
        Bundle bundle = new Bundle();
        bundle.putString("response", response);
        Message message = messageHandler.obtainMessage(0);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Maps the display rotation, together with the current width and height, to an ActivityInfo
     * orientation constant, and caches it in unityOrientation. It returns -1 when adView is null.
     * If anything throws, such as a context that is not an Activity, it also returns -1 and leaves
     * unityOrientation unchanged.
     */
    private int getScreenOrientation() {
        int result = -1;

        try {
            if (adView != null) {
                final int rotation = ((Activity) adView.sContext)
                        .getWindowManager().getDefaultDisplay().getRotation();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) adView.sContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                int orientation;
                // if the device's natural orientation is portrait:
                if ((rotation == Surface.ROTATION_0
                        || rotation == Surface.ROTATION_180) && height > width ||
                        (rotation == Surface.ROTATION_90
                                || rotation == Surface.ROTATION_270) && width > height) {
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case Surface.ROTATION_90:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Surface.ROTATION_180:
                            orientation =
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        case Surface.ROTATION_270:
                            orientation =
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        default:
                            Utility.showErrorLog("vmax", "Unknown screen orientation. Defaulting to " +
                                    "portrait.");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                    }
                }
                // if the device's natural orientation is landscape or if the device
                // is square:
                else {
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Surface.ROTATION_90:
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case Surface.ROTATION_180:
                            orientation =
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            break;
                        case Surface.ROTATION_270:
                            orientation =
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                            break;
                        default:
                            Utility.showErrorLog("vmax", "Unknown screen orientation. Defaulting to " +
                                    "landscape.");
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                    }
                }
                result = orientation;
            }
            Utility.showInfoLog("vmax", "getScreenOrientation" + result);
            // Stored even when the result is -1 because adView is null.
            unityOrientation = result;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Sends the initial properties in a fixed order, ending with the mraidbridge ready call, so
     * the ad's ready handler already sees screen size, supports, placement, viewable, DEFAULT
     * state and current size. An exception stops the remaining events and the ready call without
     * any report.
     */
    public final void fireReadyEvent() {

        try {
            DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
            // Screen size is the whole display converted to dp, whereas the current size sent
            // below is adView's own width and height converted to dp.
            final float width = Utility.convertPixelsToDp(displayMetrics.widthPixels);
            final float height = Utility.convertPixelsToDp(displayMetrics.heightPixels);

            fireChangeEvent(new ScreenSizeProperty(width, height));

            boolean isTelAvailable = IntentUtils.isTelAvailable(adView.getContext());
            boolean isSMSAvailable = IntentUtils.isSmsAvailable(adView.getContext());
            boolean isCalenderAvailable = IntentUtils.isCalendarAvailable(adView.getContext());
            boolean isPicturAvailable = IntentUtils.isStorePictureSupported(adView.getContext());

            // Reports which of tel, sms, calendar and storePicture the device supports, each
            // answered by an IntentUtils check on adView's context.
            MraidProperty supportFeature = new SupportsProperty().setTel((isTelAvailable)).setSms(isSMSAvailable).setCalendar(isCalenderAvailable).setStorePicture(isPicturAvailable).build();
            fireChangeEvent(supportFeature);

            VmaxAdView.PlacementType kind = adView.getPlacementType();
            fireChangeEvent(new PlacementTypeProperty(kind));
            fireChangeEvent(new ViewableProperty());
            fireChangeEvent(StateProperty.create(VmaxAdView.ViewState.DEFAULT));
            fireChangeEvent(CurrentSizeProperty.create(Utility.convertPixelsToDp(adView.getWidth()), Utility.convertPixelsToDp(adView.getHeight())));

            String arguments = "window.mraidbridge.fireReadyEvent();";
            executeJavascript(arguments);
        } catch (Exception e) {

        }

    }

    public final void handleMraidUrl(final String url) {
        Utility.showInfoLog("unity", "url in handleMraidJsCallBack in MraidAdController " + url);
        String functionName = null;
        // If the prefix is absent, indexOf returns -1 and the substring starts at index 7,
        // dropping the first seven characters.
        final String splittedurl = url.substring(url.indexOf("mraid://")
                + "mraid://".length());

        try {
            final JSONObject jsonObject = new JSONObject(splittedurl);

            Map<String, Object> args = new HashMap<String, Object>();
            // If "args" is missing, getJSONObject throws before functionName is read. The name
            // then stays null and the command becomes UNSPECIFIED even when a function name was
            // sent.
            try {
                JSONObject argsObject = jsonObject.getJSONObject("args");
                functionName = jsonObject.getString("functionName");
                if (argsObject != null) {
                    args = Utility.toMap(argsObject);
                }

            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
            // Parse values from the command.
            MraidCommand command = MraidCommand.UNSPECIFIED;
            // Comparison is case-sensitive, so "useCustomClose" would not match the
            // "usecustomclose" command.
            for (final MraidCommand com : MraidCommand.values()) {
                if (com.command.equals(functionName)) {
                    command = com;
                    break;
                }
            }

            boolean orientationSpecified;
            switch (command) {
                case EXPAND:

                    // The receiver is registered so that later configuration changes push fresh
                    // screen sizes to the ad while it is expanded.
                    if (configurationReceiver == null) configurationReceiver = new OrientationReceiver();
                    configurationReceiver.register(adView.getContext());
                    isResized = false;
                    orientationSpecified = false;
                    // Only a value equal to the String "true" counts; any other value, including a
                    // Boolean true, leaves the default.
                    if (args != null) {
                        if (args.containsKey("shouldUseCustomClose")) {
                            showCloseButton = !(args.get("shouldUseCustomClose").equals("true"));
                        }
                        if (args.containsKey("lockOrientation")) {
                            orientationSpecified = (args.get("lockOrientation").equals("true"));
                        }
                    }

                    // MATCH_PARENT in both directions makes the popup fill the window, unlike
                    // resize, which passes explicit pixel sizes.
                    expandWebView(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    if (orientationSpecified) {
                        // Null makes applyOrientation fall back to adView's previous orientation.
                        applyOrientation(null);
                    }

                    DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
                    final float width = Utility.convertPixelsToDp(displayMetrics.widthPixels);
                    final float height = Utility.convertPixelsToDp(displayMetrics.heightPixels);
                    // On KitKat and above the state change is sent at once and the size follows
                    // 200 ms later on adView's queue; older versions send both immediately.
                    if (Utility.isKitkatandAbove()) {
                        fireChangeEvent(StateProperty.create(VmaxAdView.ViewState.EXPANDED));
                        adView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fireChangeEvent(CurrentSizeProperty.create(width, height));
                                Utility.showDebugLog("vmax", "expand in 500ms " + CurrentSizeProperty.create(width, height).toString());
                            }
                        }, 200);
                    } else {
                        fireChangeEvent(StateProperty.create(VmaxAdView.ViewState.EXPANDED));
                        fireChangeEvent(CurrentSizeProperty.create(width, height));
                    }
                    break;
                // Only stores the args; nothing is resized until a later resize command uses them.
                case SET_RESIZE_PROPERTIES:
                    resizeProperties = args;
                    break;
                case SET_ORIENTATION_PROPERTIES:
                    // Both allowOrientationChange and forceOrientation must be present, but only
                    // forceOrientation is read. "landscape" or "portrait" locks the host activity,
                    // while "none" or any other value only sends the property to the ad.
                    if (args != null && args.containsKey("orientationProperties")) {
                        try {
                            // The nested value must itself be a Map; anything else throws a
                            // ClassCastException, which this catch does not handle.
                            final JSONObject json = new JSONObject(((Map<String, ?>) args.get("orientationProperties")));
                            if (json.has("allowOrientationChange") && json.has("forceOrientation")) {
                                final String orientationProperties = json.getString("forceOrientation");
                                this.orientationProperties = new OrientationProperties(orientationProperties);
                                fireChangeEvent(this.orientationProperties);
                                if (!json.getString("forceOrientation").equals("none")) {
                                    if (json.getString("forceOrientation").equals("landscape")) {
                                        orientationLocked = true;
                                        ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    } else if (json.getString("forceOrientation").equals("portrait")) {
                                        orientationLocked = true;
                                        ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                    break;
                case GET_ORIENTATION_PROPERTIES:
                    if (orientationProperties != null) {
                        fireChangeEvent(orientationProperties);
                    }

                    break;
                // Needs an earlier setResizeProperties; without it the command is ignored. Width
                // and height are dp values given either both as numeric strings or as Integers,
                // and are converted to pixels. For example, "320" becomes Integer 320 and then
                // convertDpToPixel(320). A non-numeric string or mixed types are caught after the
                // receiver is registered and isResized is set, so no state event is sent.
                case RESIZE:
                    Map<String, Object> map = resizeProperties;
                    Utility.showInfoLog("vmax", "HandleCommandResize");
                    if (map != null && map.get("resizeProperties") != null) {
                        if (configurationReceiver == null) configurationReceiver = new OrientationReceiver();
                        configurationReceiver.register(adView.getContext());
                        showCloseButton = false;
                        Map<Object, Object> resizingDimensions = (HashMap<Object, Object>) map
                                .get("resizeProperties");
                        isResized = true;
                        try {
                            // Both values must be Strings to take this branch; one String and one
                            // Integer fall to the else branch, whose casts throw and are caught.
                            if (((resizingDimensions.get("width") instanceof String) == true)
                                    && ((resizingDimensions.get("height") instanceof String) == true)) {
                                expandWebView(Utility.convertDpToPixel(Integer.valueOf((String) resizingDimensions.get("width"))),
                                        Utility.convertDpToPixel(Integer.valueOf((String) resizingDimensions.get("height"))));
                            } else {
                                expandWebView(Utility.convertDpToPixel((Integer) resizingDimensions.get("width")),
                                        Utility.convertDpToPixel((Integer) resizingDimensions.get("height")));
                            }
                            // The size reported after resizing is the full screen in dp, taken
                            // from display metrics, rather than the requested width and height.
                            fireChangeEvent(StateProperty.create(VmaxAdView.ViewState.RESIZED));
                            DisplayMetrics screenMetrics = adView.getContext().getResources().getDisplayMetrics();
                            fireChangeEvent(CurrentSizeProperty.create(Utility.convertPixelsToDp(screenMetrics.widthPixels),
                                    Utility.convertPixelsToDp(screenMetrics.heightPixels)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Acts only while the popup is showing; a close from the default state does
                // nothing here beyond the completion call.
                case CLOSE:
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            dismissExpandView();
                        }
                    }
                    break;
                case OPEN:
                    Utility.showInfoLog("vmax", "HandleCommandOpen");
                    if (args != null && args.get("url") != null) {
                        // Returns either a plain Intent or a CustomTabsIntent. In both cases
                        // mIntent ends up as an Intent to fill, and isCustomTab records which
                        // launch path to use.
                        final Object handleChromeandExternalClick = Utility.handleChromeandExternalClick(adView.getContext());
                        boolean isCustomTab = false;
                        Intent mIntent = null;
                        CustomTabsIntent customTabsBuilder = null;
                        if (handleChromeandExternalClick != null && handleChromeandExternalClick instanceof Intent) {
                            mIntent = (Intent) handleChromeandExternalClick;

                        } else {
                            customTabsBuilder = (CustomTabsIntent) handleChromeandExternalClick;
                            mIntent = customTabsBuilder.intent;
                            isCustomTab = true;
                        }


                        final String urlString = (String) args.get("url");
                        Uri urlStringUri = Uri.parse(urlString);
                        final String scheme = urlStringUri.getScheme();
                        // Anything other than tel, sms or market, including http, https or no
                        // scheme at all, opens WebViewFullscreenActivity. The sms and tel schemes
                        // go through mIntent or a custom tab, and market goes to the last branch.
                        if (!"tel".equals(scheme) && !"sms".equals(scheme) && !"market".equals(scheme)) {
                            // http, https or no scheme: open in the fullscreen web view
                            Utility.showInfoLog("vmax", "HandleCommandOpen browser2");
                            // Refresh is paused and the click tracked, at most once per adView,
                            // before the fullscreen activity is started.
                            adView.pauseRefresh();
                            fireClickEvent(urlString);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", urlString);
                            if (VmaxAdView.isUnityPresent) {
                                Utility.showInfoLog("vmax", "Add Unity orientation value :" + unityOrientation);
                                bundle.putInt("unityOrientation", unityOrientation);
                            }
                            // The value is -1 when there are no ad settings.
                            bundle.putInt("screen_orientation", getAdSettings() != null ? getAdSettings().getOrientation(adView.getRequestedOrientation()) : -1);
                            Intent fullscreenIntent = new Intent(adView.getContext(), WebViewFullscreenActivity.class);
                            fullscreenIntent.putExtras(bundle);
                            fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Assigned before startActivity; onCallBack(true) clears it again.
                            activeController = this;
                            adView.getContext().startActivity(fullscreenIntent);
                        } else if ("sms".equals(urlStringUri.getScheme())) {
                            // For "sms:12345;body=Hi%20there" the start is 0 and the end is 9,
                            // giving "sms:12345". The body is cut from the decoded string at the
                            // index of ";body=" plus 6, which is 15, giving "Hi there". The
                            // offsets line up only because nothing before ";body=" is
                            // percent-encoded.
                            if (urlStringUri.toString().contains(";")) {
                                // dealing with sms or sms with body
                                final int start = urlStringUri
                                        .toString().indexOf("sms:");
                                final int end = urlStringUri
                                        .toString().indexOf(";");
                                final Uri smsUri = Uri.parse(urlStringUri
                                        .toString().substring(start, end));
                                mIntent.setData(smsUri);

                                final Uri decodedURI = Uri.parse(Uri.decode(urlStringUri
                                        .toString()));

                                final int bodyStartsAt = urlStringUri
                                        .toString().indexOf(";body=");
                                mIntent.putExtra("sms_body",
                                        decodedURI.toString().substring(bodyStartsAt + 6));
                                // Replaced by the number-only URI so that a custom tab launch does
                                // not receive the body part.
                                urlStringUri = smsUri;
                            } else {
                                // dealing with just sms
                                mIntent.setData(Uri.parse(urlStringUri.toString()));
                            }

                            // Nothing is launched when the device cannot handle SMS; the tel and
                            // browser branches follow the same rule.
                            if (IntentUtils.isSmsAvailable(adView.getContext())) {
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                if (isCustomTab) {
                                    customTabsBuilder.launchUrl(adView.getContext(), Uri.parse(urlStringUri.toString()));
                                } else {
                                    adView.getContext().startActivity(mIntent);
                                }

                            }
                        } else if ("tel".equals(urlStringUri.getScheme())) {
                            if (IntentUtils.isTelAvailable(adView.getContext())) {
                                mIntent.setData(urlStringUri);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                if (isCustomTab) {
                                    customTabsBuilder.launchUrl(adView.getContext(), Uri.parse(urlStringUri.toString()));
                                } else {
                                    adView.getContext().startActivity(mIntent);
                                }
                            }
                        } else {
                            // play store
                            Utility.showInfoLog("vmax", "HandleCommandOpen browser");
                            if (IntentUtils.isBrowserAvailable(adView.getContext())) {
                                mIntent.setData(urlStringUri);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                if (isCustomTab) {
                                    customTabsBuilder.launchUrl(adView.getContext(), Uri.parse(urlStringUri.toString()));
                                } else {
                                    adView.getContext().startActivity(mIntent);
                                }
                            }
                        }
                    }
                    break;
                // Changes only the next popup, since the close button's visibility is set when the
                // popup is built.
                case USECUSTOMCLOSE:
                    if ((args != null) && (args.get("shouldUseCustomClose") != null)) {
                        if (args.get("shouldUseCustomClose").equals("true")) {
                            showCloseButton = false;
                        } else {
                            showCloseButton = true;
                        }
                    }
                    break;
                case CREATE_CALENDAR_EVENT:
                    // All five fields are required; if any is missing, no calendar intent is
                    // started.
                    if ((args != null) && (args.get("start") != null) && (args.get("end") != null) && (args.get("location") != null)
                            && (args.get("summary") != null) && (args.get("description") != null)) {
                        final Intent event = Utility.getCallenderEvent((String) args.get("start"), (String) args.get("end"), (String) args.get("location"),
                                (String) args.get("summary"), (String) args.get("description"));
                        adView.getContext().startActivity(event);

                    }
                    break;
                case PLAY_VIDEO:
                    if ((args != null) && (args.get("uri") != null)) {
                        final Object handleChromeandExternalClick = Utility.handleChromeandExternalClick(adView.getContext());
                        boolean isCustomTab = false;
                        Intent mIntent = null;
                        CustomTabsIntent customTabsBuilder = null;
                        if (handleChromeandExternalClick != null && handleChromeandExternalClick instanceof Intent) {
                            mIntent = (Intent) handleChromeandExternalClick;
                        } else {
                            customTabsBuilder = (CustomTabsIntent) handleChromeandExternalClick;
                            mIntent = customTabsBuilder.intent;
                            isCustomTab = true;
                        }
                        mIntent.setDataAndType(Uri.parse((String) args.get("uri")), "video/*");
                        if (isCustomTab) {
                            customTabsBuilder.launchUrl(adView.getContext(), Uri.parse((String) args.get("uri")));
                        } else {
                            adView.getContext().startActivity(mIntent);
                        }
                    }
                    break;
                case STORE_PICTURE:
                    if ((args != null) && (args.get("uri") != null)) {
                        // The picture name is the uri's base name without extension, so
                        // "a/b/photo.png" is saved as "photo".
                        final String imageName = FilenameUtils.getBaseName((String) args.get("uri"));
                        // The fetch is asynchronous, so nativeCallComplete is sent before the
                        // image is saved. Fetch errors are ignored and nothing is reported to the
                        // ad.
                        new RequestClient().fetchImage(new RequestCallbacks.SuccessListener() {
                            @Override
                            public void onSuccess(Object sender, Map parameters) {
                                Bitmap bitmap = (Bitmap) sender;
                                MediaStore.Images.Media.insertImage(adView.getContext().getContentResolver(), bitmap, imageName, "");

                            }
                        }, new RequestCallbacks.ErrorListener() {
                            @Override
                            public void onError(Object sender) {

                            }
                        }, (String) args.get("uri"));
                    }


                    break;
                default:
                    break;
            }

            // Also sent for UNSPECIFIED and for commands whose args were rejected.
            fireNativeCallComplete(url);
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * With MRAID enabled, records the auto-launch and manual-media headers, optionally adds the
     * caching prefix, then stores the response and forwards it. A null or empty response clears
     * the stored response, tears down the shared receiver and reports null. With MRAID disabled,
     * headers and caching mode are not used.
     */
    public final void loadAdContent(final String response, Map<String, String> headers) {
        Utility.showInfoLog("vmax", "mraid invokeParser " + mraidEnabled);
        if (mraidEnabled) {
            if (!TextUtils.isEmpty(response)) {
                if (headers != null && headers.containsKey("X-VSERV-AUTO-LAUNCH-WINDOWS") && !TextUtils.isEmpty(headers.get("X-VSERV-AUTO-LAUNCH-WINDOWS"))) {
                    // Only "1" turns a feature on. Any other non-empty value, such as "0", still
                    // marks the header as set, so showPopup explicitly turns the setting off.
                    if (headers.get("X-VSERV-AUTO-LAUNCH-WINDOWS").equals("1")) {
                        autoLaunchWindows = true;
                    }
                    autoLaunchHeaderSet = true;
                }
                if (headers != null && headers.containsKey("X-VSERV-MANUAL-MEDIA-PLAYBACK") && !TextUtils.isEmpty(headers.get("X-VSERV-MANUAL-MEDIA-PLAYBACK"))) {
                    if (headers.get("X-VSERV-MANUAL-MEDIA-PLAYBACK").equals("1")) {
                        manualMediaPlayback = true;
                    }
                    manualMediaHeaderSet = true;
                }

                String finalUrl = response;

                if (cachingMode != null && cachingMode.equalsIgnoreCase("2")) {
                    // For example, "<html>…" becomes the caching script followed by "<html>…".
                    finalUrl = "<script>var vservIsCachingEnabled=1;</script>" + finalUrl;
                }

                setAdResponse(finalUrl);
                callback.onResponse(finalUrl);
            } else {
                setAdResponse(null);
                // The receiver is static, so this also stops size updates for any other controller
                // that registered it.
                if (configurationReceiver != null) {
                    if (configurationReceiver.isRegistered()) {
                        configurationReceiver.unregister();
                    }
                    configurationReceiver = null;
                }
                callback.onResponse(null);
            }
        } else {
            if (TextUtils.isEmpty(response)) {
                setAdResponse(null);
                if (configurationReceiver != null) {
                    if (configurationReceiver.isRegistered()) {
                        configurationReceiver.unregister();
                    }
                    configurationReceiver = null;
                }
                callback.onResponse(null);
            } else {
                setAdResponse(response);
                callback.onResponse(response);
            }
        }
    }

    /**
     * Stores the list reference as given; null is allowed.
     */
    public void setAllowedUrls(final List<String> urls) {
        allowedUrls = urls;
    }

    /**
     * Must be called before the queued constructor message runs to change how that response is
     * handled.
     */
    public void setMraidEnabled(boolean mraidEnabled) {
        this.mraidEnabled = mraidEnabled;
    }

    /**
     * Attaches a key listener to the popup content's first child, which showPopup fills with the
     * web view. A back press consumes the key on ACTION_DOWN but closes the ad only when the close
     * button is visible. A non-resized non-banner is dismissed, a non-resized banner collapsed,
     * and a resized ad just loses its popup. Other keys and ACTION_UP pass through.
     */
    public void setBackKeyListener() {
        Utility.showInfoLog("vmax", "back key on webview");
        if (popupWindow != null) {
            if (((ViewGroup) popupWindow.getContentView()).getChildAt(0) != null) {
                ((ViewGroup) popupWindow.getContentView()).getChildAt(0).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (closeButton.getVisibility() == View.VISIBLE) {
                                if (!isResized && adView.getUxType() != VmaxAdView.UX_BANNER) {
                                    adView.dismissAd();
                                } else if (!isResized && adView.getUxType() == VmaxAdView.UX_BANNER) {
                                    adView.onAdCollapsed();
                                }
                                dismissExpandView();
                            }
                            return true;
                        }
                        return false;
                    }

                });
            }
        }

    }

    /**
     * The argument is embedded as a quoted JavaScript string, so quotes or backslashes in the url
     * cannot break the script.
     */
    public final void fireNativeCallComplete(final String arguments) {
        final String js = "window.mraidbridge.nativeCallComplete(" + toJsStringLiteral(arguments)
                + ");";
        executeJavascript(js);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters, and U+2028 and U+2029
     * are escaped too because older JavaScript engines treat them as line ends inside string
     * literals. For example, a"b becomes "a\"b". A null value becomes the bare literal null.
     */
    private static String toJsStringLiteral(final String value) {
        if (value == null) {
            return "null";
        }
        return JSONObject.quote(value)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * Called with false to close the ad. Below Marshmallow a non-banner is dismissed here, while
     * from Marshmallow onDismiss handles it; a banner is collapsed unless resized; the popup is
     * then removed. Called with true, it re-attaches the back key handling, collapses a
     * non-resized banner and clears activeController.
     */
    @Override
    public void onCallBack(boolean isClosed) {

        Utility.showInfoLog("vmax", "onCallBack : " + isClosed);

        if (!isClosed) {
            if (adView.getUxType() != VmaxAdView.UX_BANNER) {
                if (!Utility.isMarshmallowandAbove()) {
                    adView.dismissAd();
                }
            } else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                if (!isResized) {
                    adView.onAdCollapsed();
                }
            }
            dismissExpandView();
        } else {
            setBackKeyListener();
            if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                if (!isResized) {
                    adView.onAdCollapsed();
                }
            }
            activeController = null;
        }
    }

    /**
     * Marks the content as loaded and hides progressBar if one was assigned.
     */
    public final void onContentLoaded() {

        loaded = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Click tracking happens at most once per adView, guarded by its isClickTracked flag, and
     * sends the url with the advertising id. Nothing happens when adView is null.
     */
    public final void fireClickEvent(String url) {
        Utility.showInfoLog("vmax", "mraidadcontroller fireClickEvent");
        if (adView != null) {
            Utility.showInfoLog("vmax", "mraidadcontroller fireClickEvent mAdView not null");
            if (!adView.isClickTracked) {
                adView.isClickTracked = true;
                new RequestClient().trackClick(VmaxAdView.mAdvertisingId, url);
            }
        }

    }

    /**
     * Picks one target: customWebView while it is set and not destroyed, otherwise adView's child
     * at index 0 or 1 if that is a WebView. KitKat and above use evaluateJavascript with no result
     * callback; older versions load a javascript: URL. A null script or no target does nothing,
     * and exceptions are swallowed.
     */
    @SuppressLint("NewApi")
    private void executeJavascript(final String jsUrl) {

        try {
            if (jsUrl != null) {
                if (customWebView != null && !customWebView.isDestroyed()) {
                    if (Utility.isKitkatandAbove()) {
                        customWebView.evaluateJavascript(jsUrl, null);
                    } else {
                        customWebView.loadUrl("javascript:" + jsUrl);
                    }

                } else if (adView != null && adView.getChildAt(0) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) adView.getChildAt(0)).evaluateJavascript(jsUrl, null);
                    } else {
                        ((WebView) adView.getChildAt(0)).loadUrl("javascript:" + jsUrl);
                    }
                } else if (adView != null && adView.getChildAt(1) instanceof WebView) {
                    if (Utility.isKitkatandAbove()) {
                        ((WebView) adView.getChildAt(1)).evaluateJavascript(jsUrl, null);
                    } else {
                        ((WebView) adView.getChildAt(1)).loadUrl("javascript:" + jsUrl);
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Acts only when adView's first child is a VmaxCustomWebview. It removes that child and shows
     * it in a popup sized in pixels or MATCH_PARENT. A null popup result, meaning the activity was
     * gone or showing failed, is cleaned up through dismissExpandView. Otherwise banners get
     * onAdExpanded, the progress bar is hidden and the close button is set up from
     * showCloseButton.
     */
    private void expandWebView(int billBoardWidth, int billBoardHeight) {
        try {
            if (adView.getChildAt(0) instanceof VmaxCustomWebview) {
                customWebView = (VmaxCustomWebview) adView.getChildAt(0);

                adView.removeViewAt(0);
                View newAdView = showPopup(customWebView, billBoardWidth, billBoardHeight);
                if (newAdView == null) {
                    dismissExpandView();
                } else {
                    if (adView != null && adView.getUxType() == VmaxAdView.UX_BANNER) {
                        adView.onAdExpanded();
                    }
                    ProgressBar progressBar = ((ProgressBar) newAdView.findViewById(adView
                            .getContext().getResources().getIdentifier("pb_billBoard_progress", "id",
                                    adView.getContext().getPackageName())));
                    progressBar.setVisibility(View.GONE);
                    closeButton = (ImageView) newAdView.findViewById(adView.getContext().getResources()
                            .getIdentifier("iv_close_button", "id", adView.getContext().getPackageName()));
                    if (showCloseButton) {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setOnClickListener(this);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                    // Orientation is locked only when the settings give a value other than -1 and
                    // adView asks for a specific orientation.
                    if (getAdSettings() != null && getAdSettings().getOrientation(adView.getRequestedOrientation()) != -1 && adView.isSpecificOrientation()) {
                        applyOrientation(getAdSettings() != null ? getAdSettings().getOrientation(adView.getRequestedOrientation()) : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }


                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * The property's toString must give the members of a JavaScript object without braces; they
     * are wrapped in braces and passed to mraidbridge.fireChangeEvent.
     */
    public final void fireChangeEvent(MraidProperty changeEventData) {
        String args = "{" + changeEventData.toString() + "}";
        String jsUrl = "window.mraidbridge.fireChangeEvent(" + args
                + ");";
        executeJavascript(jsUrl);

    }

    /**
     * Builds the container, inserts the view at index 0, applies header-driven web settings and
     * creates a focusable popup of the given size, showing it 200 ms later if the host activity is
     * alive. It returns the popup content before it is actually shown. When the activity is
     * finishing or destroyed, or an exception occurs, it calls dismissAd and returns null.
     */
    private View showPopup(final View view, int billBoardWidth, int billBoardHeight) {

        Utility.showDebugLog("vmax", "MraidController showing popup");
        this.webView = view;
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Create our container.
        if (!isResized) {
            // Expand pauses ad refresh; resize leaves it running.
            adView.pauseRefresh();
        }
        container = (RelativeLayout) ((LayoutInflater) adView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(adView.getContext().getResources().getIdentifier("vmax_billboard_layout", "layout",
                        adView.getContext().getPackageName()), null);
        container.setBackgroundColor(Color.parseColor(backgroundColor));

        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        webView.getLocalVisibleRect(rect);

        // A fully transparent web view background lets the container colour show through.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        // x comes from the web view's visible rectangle and y from adView's top. Both are passed
        // to showAtLocation with Gravity.CENTER, where they act as offsets from the centre.
        final int x = rect.left;
        final int y = adView.getTop();
        if (autoLaunchHeaderSet) {
            ((WebView) view).getSettings().setJavaScriptCanOpenWindowsAutomatically(autoLaunchWindows);
        }
        if (manualMediaHeaderSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((WebView) view).getSettings().setMediaPlaybackRequiresUserGesture(manualMediaPlayback);
        }

        RelativeLayout.LayoutParams lp = null;
        // For interstitials, layout params are set only while the content size is not locked;
        // other types always get MATCH_PARENT first.
        if (adView.getUxType() == VmaxAdView.UX_INTERSTITIAL) {
            if (!contentSizeLocked) {
                lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        if (!contentSizeLocked && lp != null) {
            // Set up our layout parameters.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);


            int contentHeight = ((WebView) view).getContentHeight();

            Utility.showDebugLog("vmax", "Disable= 0 case. Height= " + contentHeight);
            Utility.showDebugLog("vmax", "assigning params in MraidController: " + contentHeight);
            // getContentHeight is in CSS pixels, treated here as dp. A height of 250 becomes
            // convertDpToPixel(250) pixels tall, centred. Zero, meaning the content has not been
            // laid out, keeps MATCH_PARENT.
            if (contentHeight != 0) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.convertDpToPixel(contentHeight));
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            }

            view.setLayoutParams(lp);
        }

        // Index 0 is where setBackKeyListener looks for the web view.
        container.addView(view, 0);

        // Create the popup window.
        popupWindow = new PopupWindow(container, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // These replace the MATCH_PARENT sizes given to the constructor.
        popupWindow.setWidth(billBoardWidth);
        popupWindow.setHeight(billBoardHeight);
        popupWindow.setOnDismissListener(this);

        // Show the popup after a short delay. If the activity is gone or an
        // exception is thrown, dismiss the ad and bail out.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        try {
            // A MutableContextWrapper is unwrapped to reach the Activity. A base context that is
            // not an Activity makes the cast throw, and the catch below dismisses the ad.
            Context contextActivity = adView.getContext() instanceof MutableContextWrapper ? ((MutableContextWrapper) adView.getContext()).getBaseContext() : adView.getContext();
            WeakReference<Activity> targetActivity = new WeakReference<Activity>(((Activity) contextActivity));
            boolean isTargetActivityFinished = false;
            // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
            // alone.
            if (Build.VERSION.SDK_INT >= Build
                    .VERSION_CODES.JELLY_BEAN_MR1) {
                isTargetActivityFinished = targetActivity.get().isDestroyed();
            }
            if (adView != null) {
                // Called before the activity check, so it runs even when the ad is then dismissed.
                adView.onAdView(2);
            }

            Utility.showInfoLog("vmax", "WeakReference Activity isTargetActivityFinished: " + isTargetActivityFinished);

            if (targetActivity.get() != null && !targetActivity.get().isFinishing() && !isTargetActivityFinished) {
                Utility.showInfoLog("vmax", "WeakReference Activity.");
                Handler handler = new Handler();
                // If showAtLocation fails after the delay, the ad is dismissed, but by then
                // expandWebView has already treated the popup as shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utility.showInfoLog("vmax", "showatlocation Activity." + x + " " + y);
                            popupWindow.showAtLocation(container, Gravity.CENTER, x, y);
                        } catch (Exception ex) {
                            Utility.showInfoLog("vmax", "WeakReference showAtLocation ." + ex.getMessage());
                            adView.dismissAd();
                        }
                    }
                }, 200);
            } else {
                Utility.showInfoLog("vmax", "Ad dismissed trying to show ad on finish of Activity.");
                adView.dismissAd();
                return null;
            }
        } catch (Exception e) {
            Utility.showInfoLog("vmax", "WeakReference  ." + e.getMessage());
            adView.dismissAd();
            return null;
        }

        // Return the contents of the popup.
        return popupWindow.getContentView();
    }

    /**
     * Each step is guarded, so calling it twice is harmless. It dismisses and forgets the popup,
     * removes adView's placeholder popup, and unregisters and drops the shared configuration
     * receiver.
     */
    public void dismissExpandView() {

        Utility.showInfoLog("vmax", "dismissExpandView");
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (adView != null) {
            adView.dismissDummyPopupImmediat();
        }
        if (configurationReceiver != null) {
            if (configurationReceiver.isRegistered()) {
                configurationReceiver.unregister();
            }
            configurationReceiver = null;
        }

    }

    /**
     * A null argument falls back to adView's previous orientation. With Unity present, the
     * argument is ignored and the activity is locked to the current orientation from
     * getScreenOrientation. Otherwise only the exact LANDSCAPE value maps to sensor landscape, and
     * every other value, including REVERSE_LANDSCAPE, maps to sensor portrait.
     */
    private void applyOrientation(Integer orientation) {
        if (orientation == null) {
            orientation = adView.getPreviousOrientation();
        }

        if (VmaxAdView.isUnityPresent) {
            Utility.showInfoLog("vmax", "Unity orientation set for Ad");
            getScreenOrientation();
            ((Activity) adView.sContext).setRequestedOrientation(unityOrientation);
        } else {
            Utility.showInfoLog("vmax", "Native orientation set for Ad");
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                ((Activity) adView.sContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Recorded so that onDismiss restores the previous orientation.
        orientationLocked = true;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public List<String> getAllowedUrls() {

        return allowedUrls;
    }

    // Listener for the close button
    @Override
    public void onClick(final View v) {

        Utility.showInfoLog("vmax", "onClick");
        if (v.getId() == adView.getContext().getResources().getIdentifier("iv_close_button",
                "id", adView.getContext().getPackageName())) {


            if (adView.getUxType() != VmaxAdView.UX_BANNER) {
                if (adView != null) {
                    adView.onAdView(1);
                }

                if (!Utility.isMarshmallowandAbove()) {
                    adView.dismissAd();
                }
            } else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                adView.onAdCollapsed();
            }
            dismissExpandView();
        }
    }

    @Override
    public void onDismiss() {
        Utility.showInfoLog("vmax", "onDismiss");
        try {
            Utility.showInfoLog("vmax", "HandleCommandClose");
            if (popupWindow != null) {

                ((ViewGroup) this.popupWindow.getContentView()).removeView(customWebView);
                if (Utility.isMarshmallowandAbove()) {
                    if (!isResized) {
                        if (adView.getUxType() != VmaxAdView.UX_BANNER) {
                            Utility.showInfoLog("vmax", "HandleCommandClose willDismissAd");
                            adView.dismissAd();
                        } else if (adView.getUxType() == VmaxAdView.UX_BANNER) {
                            Utility.showInfoLog("vmax", "HandleCommandClose onAdCollapsed");
                            adView.onAdCollapsed();
                        }
                        dismissExpandView();
                    }
                }

                if (orientationLocked) {
                    orientationLocked = false;
                    ((Activity) adView.sContext).setRequestedOrientation(adView.getPreviousOrientation());
                }
                // The settings give dp, so a 320 by 50 banner is converted to pixels for each side
                // and centred.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.convertDpToPixel(getAdSettings().getWidth()), Utility.convertDpToPixel(getAdSettings().getHeight()));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                if (adView != null && adView.getUxType() == VmaxAdView.UX_BANNER) {
                    adView.addView(this.customWebView, params);
                    fireChangeEvent(StateProperty.create(VmaxAdView.ViewState.DEFAULT));
                    // The reported size is the settings' dp values, which match the pixels just
                    // used for layout.
                    fireChangeEvent(CurrentSizeProperty.create(getAdSettings().getWidth(), getAdSettings().getHeight()));
                } else {
                    customWebView.setLayoutParams(params);
                    customWebView.stopLoading();
                    // After destroy, executeJavascript no longer targets customWebView.
                    customWebView.destroy();
                }

                if (adView != null && adView.getUxType() == VmaxAdView.UX_BANNER) {
                    adView.resumeRefresh();
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Registers on a context for CONFIGURATION_CHANGED broadcasts; registeredContext doubles as
     * the registered flag, so registering twice does nothing. Each matching broadcast pushes the
     * new screen size in dp to the ad, delayed 200 ms on KitKat and above. As an inner class it
     * sends the size through the controller that created it, even though it is stored in a static
     * field.
     */
    public class OrientationReceiver extends BroadcastReceiver {

        private Context registeredContext;

        public final void register(final Context context) {
            try {
                if (!isRegistered()) {
                    registeredContext = context;
                    registeredContext.registerReceiver(this, new IntentFilter(
                            "android.intent.action.CONFIGURATION_CHANGED"));
                }
            } catch (Exception e) {

            }

        }

        public final boolean isRegistered() {

            return registeredContext != null;
        }

        public final void unregister() {
            try {
                if (isRegistered()) {
                    registeredContext.unregisterReceiver(this);
                    registeredContext = null;
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Broadcasts that arrive after unregister are ignored.
            if (isRegistered()) {
                try {
                    if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                        // Sizes come from adView's resources rather than the broadcast, so they
                        // reflect the configuration after the change.
                        DisplayMetrics displayMetrics = adView.getContext().getResources().getDisplayMetrics();
                        final float width = Utility.convertPixelsToDp(displayMetrics.widthPixels);
                        final float height = Utility.convertPixelsToDp(displayMetrics.heightPixels);
                        if (Utility.isKitkatandAbove()) {
                            adView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fireChangeEvent(CurrentSizeProperty.create(width, height));
                                    Utility.showDebugLog("vmax", "onreceive onrientation change wifth :" + width + "  height :" + height);
                                }
                            }, 200);
                        } else {
                            fireChangeEvent(CurrentSizeProperty.create(width, height));
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    enum MraidCommand {
        CLOSE("close"), EXPAND("expand"), USECUSTOMCLOSE("usecustomclose"), OPEN("open"), RESIZE(
                "resize"), GET_RESIZE_PROPERTIES("getResizeProperties"), GET_EXPAND_PROPERTIES("getExpandProperties"),
        SET_RESIZE_PROPERTIES("setResizeProperties"), SET_EXPAND_PROPERTIES("setExpandProperties"), SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        GET_ORIENTATION_PROPERTIES("getOrientationProperties"), GET_PLACEMENT_TYPE("getPlacementType"), PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"), GET_CURRENT_POSITION("getAdCurrentPosition"),
        GET_DEFAULT_POSITION("getDefaultPosition"), GET_MAX_SIZE("getMaxSize"),
        SUPPORTS("supports"), GET_SCREEN_SIZE("getScreenSize"), CREATE_CALENDAR_EVENT("createCalendarEvent"), UNSPECIFIED("");

        /**
         * Compared with equals against the incoming function name; UNSPECIFIED's empty string
         * matches only an empty name.
         */
        private String command;

        MraidCommand(String command) {
            this.command = command;
        }
    }

}
