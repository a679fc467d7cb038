package com.lorbevel.browser.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.lorbevel.browser.activity.QuickAccess.adapter.TopAppsFragment;
import com.lorbevel.browser.activity.QuickAccess.home.HomeFragment;
import com.lorbevel.browser.activity.QuickAccess.News.NewsFragment;
import com.lorbevel.browser.activity.QuickAccess.Services.QuickServicesFragment;
import com.lorbevel.browser.activity.QuickAccess.mall.MallFragment;
import com.lorbevel.browser.analytics.Analytics;
import com.bs.browser.R;

/**
 * Page listener for the quick-access pager. Each page type sets its own search hint, toolbar icons
 * and analytics event.
 */
final class BrowserMainActivity$2 implements ViewPager.OnPageChangeListener {
    final BrowserMainActivity activity;
    private TextWatcher searchWatcher;

    BrowserMainActivity$2(BrowserMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.tabLayout.getTabAt(position).select();

        // The fragment may match none of the five types, including null. Then the else branch
        // reselects the tab saved in preferences.
        Fragment fragment = activity.pagerAdapter.getFragmentAt(position);

        // Home, News and Mall set identical toolbar state and all log the "Browser" screen event.
        if( fragment instanceof HomeFragment){
            activity.searchView.setHint(activity.getString(R.string.url_search_url));
            activity.searchIcon.setVisibility(View.INVISIBLE);
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
            activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
            activity.findViewById(R.id.switch_view).setVisibility(View.GONE);

            Analytics.logEvent("Browser","Screen_Landing");
            // setText notifies TextWatchers, so onTextChanged sees empty text: the clear button
            // hides and the voice icon shows.
            activity.clearSearchText();
            activity.searchView.setText("");

        }else if( fragment instanceof TopAppsFragment){
            // The Apps page is the only one that hides campaign, notification and back, and shows
            // the sort and switch controls.
            activity.searchView.setHint(activity.getString(R.string.url_search_apps));
            activity.searchIcon.setVisibility(View.INVISIBLE);
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.action_campaign).setVisibility(View.GONE);
            activity.findViewById(R.id.action_notification).setVisibility(View.GONE);
            activity.findViewById(R.id.icon_switch).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_sort).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.switch_view).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.back_view).setVisibility(View.GONE);

            Analytics.logEvent("Apps","Screen_Landing");
            activity.clearSearchText();
            activity.searchView.setText("");

        }else if( fragment instanceof QuickServicesFragment){
            activity.searchView.setHint(activity.getString(R.string.url_search_url));
            activity.searchIcon.setVisibility(View.INVISIBLE);
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
            activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
            activity.findViewById(R.id.switch_view).setVisibility(View.GONE);
            activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
            Analytics.logEvent("Services","Screen_Landing");

            activity.clearSearchText();
            activity.searchView.setText("");
            // Services repeats the Home toolbar state but also shows this search, and logs its own
            // event.
            activity.showScandidSearch();

        }else if( fragment instanceof NewsFragment){
            activity.searchView.setHint(activity.getString(R.string.url_search_url));
            activity.searchIcon.setVisibility(View.INVISIBLE);
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
            activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
            activity.findViewById(R.id.switch_view).setVisibility(View.GONE);
            Analytics.logEvent("Browser","Screen_Landing");
            activity.clearSearchText();
            activity.searchView.setText("");

        }else if( fragment instanceof MallFragment){
            activity.searchView.setHint(activity.getString(R.string.url_search_url));
            activity.searchIcon.setVisibility(View.INVISIBLE);
            activity.clearButton.setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.icon_switch).setVisibility(View.GONE);
            activity.findViewById(R.id.action_campaign).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.back_view).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.action_notification).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.text_sort).setVisibility(View.GONE);
            activity.findViewById(R.id.switch_view).setVisibility(View.GONE);

            Analytics.logEvent("Browser","Screen_Landing");
            activity.clearSearchText();
            activity.searchView.setText("");

        }else{
            activity.selectTab(Integer.valueOf(activity.preferences.getLastTab()));
        }

        // One watcher: the previous selection's is taken off before this one is added.
        activity.searchView.removeTextChangedListener(searchWatcher);
        activity.searchView.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The page is looked up on every edit rather than taken from the selection above,
                // so the watcher follows whichever page is current.
                Fragment fragment = activity.pagerAdapter.getCurrentFragment();

                if (s.length() == 0) {
                    activity.clearButton.setVisibility(View.GONE);
                    activity.voiceIcon.setVisibility(View.VISIBLE);
                } else {
                    activity.clearButton.setVisibility(View.VISIBLE);
                    activity.voiceIcon.setVisibility(View.GONE);
                }

                if (fragment instanceof TopAppsFragment) {
                    String searchText = s.toString();
                    // An empty string (the box cleared) brings back every app.
                    ((TopAppsFragment) fragment).filterApps(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });

        // Enter is consumed only on key-down and only on the Services and Home pages. Key-up,
        // other keys and other pages return false, so default handling continues.
        activity.searchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean isSearchHandled = false;

                Fragment fragment = activity.pagerAdapter.getCurrentFragment();

                if (fragment instanceof QuickServicesFragment) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            keyCode == KeyEvent.KEYCODE_ENTER) {
                        activity.hideKeyboard();
                        // Services submits through performHttpGet. Home instead clears the
                        // search-active flag and calls performSearch. Both log the same event.
                        activity.performHttpGet(activity.searchView.getText().toString());
                        Analytics.logEvent("Scandid_Search","Services");
                        activity.currentTab = activity.currentTabManager().getCurrentTab();
                        // There may be no open tab; the submit notice is then skipped, but the
                        // search has already run.
                        if (activity.currentTab != null) {
                            activity.currentTab.onSearchSubmitted();
                        }

                        isSearchHandled = true;
                    }
                }else if (fragment instanceof HomeFragment) {


                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                keyCode == KeyEvent.KEYCODE_ENTER) {
                            activity.hideKeyboard();
                            activity.preferences.setSearchActive(false);
                            activity.performSearch(activity.searchView.getText().toString());
                            Analytics.logEvent("Scandid_Search","Services");
                            activity.currentTab = activity.currentTabManager().getCurrentTab();
                            if (activity.currentTab != null) {
                                activity.currentTab.onSearchSubmitted();
                            }

                            isSearchHandled = true;
                        }
                }

                return isSearchHandled;
            }


        });

    }


    /**
     * Search text is also cleared on every scroll callback and scroll-state change, not only on
     * selection.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        activity.clearSearchText();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        activity.clearSearchText();
    }
}
