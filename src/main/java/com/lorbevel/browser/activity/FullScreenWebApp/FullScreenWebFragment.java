/*
 * Holds one web page for its host activity. onCreateView builds a new WebView whose clients pass
 * page events to the activity, which must implement WebPageCallbacks, and to
 * PermissionResultListener for permission answers: URL changes, progress, icon, title, full-screen
 * video, file picking, new windows and location prompts. The package methods then act on this
 * fragment's own views: they update progress, show or hide a full-screen view, open a file picker,
 * request permissions, write history and handle Back. The arguments set by newInstance are read in
 * onCreate, so they are in place before the view is built.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.interfaces.WebPageCallbacks;
import com.lorbevel.browser.permission.PermissionCallback;
import com.lorbevel.browser.permission.PermissionResultListener;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.view.BrowserWebView;
import com.bs.browser.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One article page of WebViewPagerActivity: a title bar, a progress bar and a WebView whose clients
 * report to the hosting activity. The page loads at once only when made with loadNow; otherwise the
 * host loads it when it is first shown.
 */
public class FullScreenWebFragment extends Fragment {

    /**
     * Request code of the file picker; onActivityResult answers only results that carry it.
     */
    private static final int FILE_CHOOSER_REQUEST = 1001;
    /**
     * Sent with the location request so that its answer can be matched to the geolocation prompt.
     */
    private static final int LOCATION_REQUEST = 997;

    /**
     * Copied from the "loadNow" argument. When it is false, onCreateView builds the WebView
     * without loading url.
     */
    boolean shouldLoadUrl;
    String url;
    BrowserWebView webView;
    TextView titleView;
    boolean updateTitleFromPage = true;
    boolean skipHistory;

    private String title;
    private ProgressBar progressBar;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The activity's requested orientation, saved when a full-screen view opens and restored when
     * it closes.
     */
    private int originalOrientation;
    /**
     * Held from openFileChooser until the picker returns; null means no pick is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private PermissionCallback permissionCallback;
    private Map<String, Object> permissionData;
    private Context appContext;

    /**
     * The values go into the arguments Bundle rather than into fields, because the system keeps
     * arguments when it recreates the fragment. onCreate reads them back under the same keys.
     */
    public static FullScreenWebFragment newInstance(String url, String title, boolean loadNow) {
        FullScreenWebFragment fragment = new FullScreenWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("loadNow", loadNow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        shouldLoadUrl = getArguments().getBoolean("loadNow");
        // Kept so that addToHistory can still reach the app's stores off the main thread, when
        // getActivity may already be null.
        appContext = getActivity().getApplicationContext();
        // Private browsing leaves no history.
        skipHistory = AppPreferences.getInstance(appContext).getPrivateBrowsingMode() != 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_screen_web, container, false);
        titleView = (TextView) rootView.findViewById(R.id.web_title);
        progressBar = (ProgressBar) rootView.findViewById(R.id.web_progress);
        customViewContainer = (FrameLayout) rootView.findViewById(R.id.custom_view_container);
        titleView.setText(title);

        // Throws ClassCastException if the host activity does not implement WebPageCallbacks.
        final WebPageCallbacks host = (WebPageCallbacks) getActivity();
        // A new WebView is made each time the view is built; onDestroyView destroys the previous
        // one.
        webView = new BrowserWebView(getActivity());
        ((FrameLayout) rootView.findViewById(R.id.web_container)).addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // http and https links go to the host, and returning true stops this WebView from
                // loading them. Other schemes return false and are left to the WebView.
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    host.openUrl(link);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                // Keeps the host's current URL in step with every page this WebView starts
                // loading, redirects and back steps included.
                host.setCurrentUrl(link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                host.onProgressChanged(newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                host.onReceivedIcon(icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                host.onReceivedTitle(view, pageTitle);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Both forms of onShowCustomView only forward. The one with an orientation passes
                // it to the host as a third argument.
                host.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                host.onShowCustomView(view, callback, requestedOrientation);
            }

            @Override
            public void onHideCustomView() {
                host.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true tells the WebView the callback will be answered later;
                // openFileChooser keeps it until the picker returns.
                host.onShowFileChooser(callback);
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returning true tells the WebView that a new window will be supplied through
                // resultMsg.
                host.onCreateWindow(resultMsg);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The permissions go under the "permissions" key, the same key
                // initPermissionHelper reads.
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("permissions", new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                host.requestPermissions(LOCATION_REQUEST, new PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean granted, Map<String, Object> result) {
                        // The final false means the answer is not remembered, so the page's next
                        // location request asks again.
                        callback.invoke(origin, granted, false);
                    }
                }, data);
            }
        });
        // A page made without loadNow stays blank until something else loads url.
        if (shouldLoadUrl) {
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees this view's WebView; the next onCreateView makes a new one.
        webView.destroy();
    }

    /** Asks for the permissions listed under "permissions" in data; the result goes to the host. */
    void initPermissionHelper(int requestCode, PermissionCallback callback, Map<String, Object> data) {
        // Kept so that onRequestPermissionsResult can hand the same callback and data back to the
        // activity.
        permissionCallback = callback;
        permissionData = data;
        // Throws ClassCastException if the "permissions" entry is not a String array.
        requestPermissions((String[]) data.get("permissions"), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false when the result is empty, which happens when the request is interrupted.
        // After that every entry must be granted: {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        ((PermissionResultListener) getActivity()).onPermissionResult(requestCode, granted, permissionCallback, permissionData);
    }

    void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // At 40 the bar shows 40%; at 100 or more it is hidden.
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    /** Runs on a background thread. */
    void addToHistory(String pageUrl, String pageTitle) {
        // Uses the application context saved in onCreate rather than getActivity, so it works off
        // the main thread even after the fragment is detached.
        HistoryStore.getInstance(appContext).addHistoryItem(pageUrl, pageTitle);
    }

    /** Leaves full-screen video, else goes back in the page's history; false when neither applies. */
    boolean handleBackPressed() {
        // Full-screen video takes Back first, so Back leaves the video before it leaves the page.
        if (customView != null) {
            hideCustomView();
            return true;
        }
        // webView stays null until onCreateView has run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time; a second one is refused at once through its own
        // callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // Saved before the view is added so that hideCustomView can restore it.
        originalOrientation = getActivity().getRequestedOrientation();
        customViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container is visible only while it holds a view; hideCustomView hides it again.
        customViewContainer.setVisibility(View.VISIBLE);
    }

    void showCustomViewWithOrientation(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
        showCustomView(view, callback);
        // Set after showCustomView has saved the old orientation, so hiding the view goes back to
        // the orientation from before.
        getActivity().setRequestedOrientation(requestedOrientation);
    }

    void hideCustomView() {
        if (customView == null) {
            return;
        }
        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        customView = null;
        // Tells the page it has left full screen.
        customViewCallback.onCustomViewHidden();
        getActivity().setRequestedOrientation(originalOrientation);
    }

    void openFileChooser(ValueCallback<Uri[]> callback) {
        // Replaces any earlier callback; only the latest one is answered.
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type, limited by CATEGORY_OPENABLE to content that can be opened as a stream.
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            // parseResult turns the result code and intent into the chosen URIs. The callback is
            // then dropped so it is answered only once.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
