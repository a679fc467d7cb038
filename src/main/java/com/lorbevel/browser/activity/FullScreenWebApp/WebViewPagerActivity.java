/*
 * Shows a list of news pages as full-screen web fragments in a pager that wraps around, starting
 * at the index passed in the launching intent's bundle. The fragment first built at that index
 * loads its page at once. The others wait until their page is selected. The adapter records each
 * live fragment in an array keyed by position, and the web-page and permission callbacks go to the
 * fragment under the pager's current item, found through getFragmentAt.
 */
package com.lorbevel.browser.activity.FullScreenWebApp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorbevel.browser.activity.Infiniteviewpager.InfinitePagerAdapter;
import com.lorbevel.browser.activity.Infiniteviewpager.InfinitePagerHelper;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.beans.NewsPagerBean;
import com.lorbevel.browser.interfaces.WebPageCallbacks;
import com.lorbevel.browser.permission.PermissionCallback;
import com.lorbevel.browser.permission.PermissionResultListener;
import com.lorbevel.browser.utils.UrlUtils;
import com.lorbevel.browser.view.BrowserWebView;
import com.bs.browser.R;

import java.util.ArrayList;
import java.util.Map;

public class WebViewPagerActivity extends AppCompatActivity implements WebPageCallbacks, PermissionResultListener {


    ArrayList<NewsPagerBean> newsList;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    int newsPosition;
    String TAG = WebViewPagerActivity.class.getSimpleName();
    /**
     * Holds the fragments the pager currently has, keyed by adapter position. Entries are removed
     * when the pager destroys a page, so a lookup can give null for a page that is not live.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Counts eager loads so that only the first fragment built at newsPosition loads at once. If
     * that page is destroyed and rebuilt, it waits for selection like the others.
     */
    int firstLoadCount = 0;
    /**
     * The last index passed to onPageSelected.
     */
    int currentPosition = 0;
    /**
     * The list size, cached as the modulus that getFragmentAt uses.
     */
    int newsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_pager);

        // The launching intent must carry a bundle with the serialized news list and the start
        // index.
        Bundle listBundle = getIntent().getBundleExtra("BUNDLE");
        newsList = (ArrayList<NewsPagerBean>) listBundle.getSerializable("webview_pager_data");
        newsCount = newsList.size();
        newsPosition = listBundle.getInt("newsPosition");

        currentPosition = newsPosition;

        FragmentPagerAdapter fragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return newsList.size();
            }

            @Override
            public Fragment getItem(int i) {
                // Only the first fragment created at the selected position loads its page right away
                Fragment f;
                if ((i == newsPosition) && (firstLoadCount == 0)) {
                    firstLoadCount = firstLoadCount + 1;
                    f = FullScreenWebFragment.newInstance(newsList.get(i).getURL(), newsList.get(i).getTitle(), true);
                } else {
                    f = FullScreenWebFragment.newInstance(newsList.get(i).getURL(), newsList.get(i).getTitle(), false);
                }

                return f;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The base adapter may hand back a fragment that the fragment manager already had.
                // So the array is filled here, not in getItem, which runs only when a new fragment
                // is built.
                Fragment f = (Fragment) super.instantiateItem(container, position);
                fragments.put(position, f);
                return f;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                fragments.remove(position);
                super.destroyItem(container, position, object);
            }
        };

        new InfinitePagerHelper(getSupportFragmentManager()).attach(fragmentAdapter);
        pagerAdapter = new InfinitePagerAdapter(fragmentAdapter);

        viewPager = (ViewPager) findViewById(R.id.my_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(newsPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Takes the pager's current item instead of i and looks it up through
                // getFragmentAt.
                FullScreenWebFragment currentFragment = (FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem());

                // Load the page lazily the first time its fragment is shown
                if (!currentFragment.shouldLoadUrl){
                    currentFragment.shouldLoadUrl = true;
                    // The stored URL is normalized first, and a null or empty result falls back to
                    // a fixed default page.
                    String url = UrlUtils.normalizeUrl(currentFragment.url, false, null);
                    if ((url == null) || url.isEmpty())
                        url = "http://www.google.com/";
                    currentFragment.webView.loadUrl(url);
                }

                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Example: with 5 news items, position 7 maps to 7 % 5 = 2, and positions below 5 pass through
     * unchanged.
     */
    public Fragment getFragmentAt(int position) {
        // The infinite pager reports positions beyond the list size; map them back onto the list
        if (position >= newsCount)
            position = position % newsCount;
        return fragments.get(position);
    }

    /**
     * Permission setup is handled by the fragment on screen.
     */
    @Override
    public void requestPermissions(int requestCode, PermissionCallback callerCallback, Map<String, Object> permissionDataModel) {

        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).initPermissionHelper(requestCode, callerCallback, permissionDataModel);

    }

    /**
     * Progress from any web view is shown on the current fragment.
     */
    @Override
    public void onProgressChanged(int progress) {
        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).updateProgress(progress);

    }

    @Override
    public void onReceivedIcon(Bitmap icon) {
    }

    @Override
    public void onReceivedTitle(WebView view, final String title) {

        // The title belongs to the page whose web view sent it, shown or not.
        FullScreenWebFragment page = (FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem());
        // Scans every live fragment for the web view that sent the title. If none matches, the
        // current fragment chosen above keeps it.
        for (int i = 0; i < fragments.size(); i++) {
            if (((FullScreenWebFragment) fragments.valueAt(i)).webView == view) page = (FullScreenWebFragment) fragments.valueAt(i);
        }
        final FullScreenWebFragment fragment = page;
        // The header takes the page title only when the fragment allows it and the title is not
        // empty.
        if (fragment.updateTitleFromPage && title != null && !title.isEmpty()) {
            fragment.titleView.setText(title);
        }
        // History is kept only when the view, its URL and the title are all present and the
        // fragment does not skip history. Internal URLs are never recorded.
        if (view != null && view.getUrl() != null && title != null && !fragment.skipHistory) {
            // The URL is read now, on this thread, rather than inside the background task.
            final String url = view.getUrl();
            if (!UrlUtils.isInternalUrl(url)) {
                // Record the visited page off the UI thread
                BrowserApplication.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        fragment.addToHistory(url, title);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the back press first. The activity handles it only when the
        // fragment reports that it did not.
        if (!((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).handleBackPressed())
            super.onBackPressed();
    }

    /**
     * Shows the web content's custom view inside the current fragment.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).showCustomView(view, callback);
    }

    /**
     * Does the same as the method above, and also passes on the orientation the content asked for.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).showCustomViewWithOrientation(view, callback, requestedOrientation);
    }

    @Override
    public void onHideCustomView() {
        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).hideCustomView();
    }


    /**
     * The file chooser opens from the current fragment, which receives the chosen files' callback.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {

        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).openFileChooser(filePathCallback);
    }

    /**
     * Stores the URL on the current fragment. onPageSelected later normalizes and loads it if that
     * fragment has not loaded yet.
     */
    @Override
    public void setCurrentUrl(String url) {

        ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem())).url = url;
    }

    /**
     * Meets a new-window request by putting a fresh BrowserWebView, made with the fragment's
     * activity, into the message's transport and sending the message back to its target.
     */
    @Override
    public void onCreateWindow(Message resultMsg) {
        FullScreenWebFragment fragment = ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem()));
        if (resultMsg != null) {
            BrowserWebView webView = new BrowserWebView(fragment.getActivity());

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webView);
            resultMsg.sendToTarget();
        }
    }

    /**
     * Loads only when the current fragment has a web view. The header shows the raw URL until
     * onReceivedTitle replaces it.
     */
    @Override
    public void openUrl(String url) {

        FullScreenWebFragment f = ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem()));
        if (f.webView != null) {
            f.titleView.setText(url);
            f.webView.loadUrl(url);
        }
    }


    /**
     * Only request codes 997, 998 and 1005 reach the caller's callback, and all other codes are
     * dropped.
     */
    @Override
    public void onPermissionResult(int requestCode, boolean permGranted, PermissionCallback callerCallback, Map<String, Object> permissionDataModel) {

        FullScreenWebFragment f = ((FullScreenWebFragment) getFragmentAt(viewPager.getCurrentItem()));
        switch (requestCode) {
            case 997:
            case 998:
            case 1005:
                f.getActivity();
                callerCallback.onResult(requestCode, permGranted, permissionDataModel);
                break;
            default:
                break;
        }

    }


}
