/*
 * Shows a full screen of swipeable topic feeds, opened from the topic grid with the topic names
 * and the tapped index carried in the Intent. Tabs and pager pages are built from the same name
 * list so their indices match, and the page for the tapped topic is selected at start. The toolbar
 * menu offers a home shortcut and a language picker. Picking a language stores it in
 * AppPreferences and raises the changed flag that NewsFragment later clears; these pages are
 * rebuilt only when the network is up.
 */
package com.lorbevel.browser.activity.QuickAccess.News;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.browser.activity.BrowserMainActivity;
import com.lorbevel.browser.activity.dialog.DialogUtils;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

import java.util.ArrayList;
import java.util.List;

public class NewsTopicActivity extends AppCompatActivity {
    String tag = NewsTopicActivity.class.getSimpleName();

    TextView titleView;
    LinearLayout backButton;
    Toolbar toolbar;

    String newsTopic;
    ArrayList<String> topics;
    TabLayout tabLayout;
    ViewPager viewPager;
    NewsTopicPagerAdapter pagerAdapter;
    /**
     * Index of the tapped cell within the grid's own list, before the two leading names are added;
     * 0 when the extra is missing.
     */
    int startPosition;

    AppPreferences settings;
    String selectedLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_topic);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        backButton = (LinearLayout) findViewById(R.id.back);
        titleView = (TextView)findViewById(R.id.topic_name);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.vpPager);

        settings = AppPreferences.getInstance(this);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        if(getIntent() != null) {
            newsTopic = getIntent().getStringExtra("NewsTopic");
            topics = getIntent().getStringArrayListExtra("Topics");
            startPosition = getIntent().getIntExtra("NewsTopicPosition", 0);
        }

        // Exceptions while adding tabs are printed and swallowed, so any tabs added before a
        // failure stay in place.
        try {
            for (int i = 0; i < topics.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(topics.get(i)));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // the topic list starts with "Top-News" and "Entertainment"
        tabLayout.getTabAt(startPosition+2).select();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.venus_blue));
        tabLayout.setTabTextColors(getResources().getColor(R.color.secondary_color), getResources().getColor(R.color.venus_blue));

        // The activity's own fragment manager holds these pages; the count equals the tab count,
        // so each name gets one page.
        pagerAdapter = new NewsTopicPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this, topics);
        viewPager.setAdapter(pagerAdapter);
        // Same shift of two as the tab selection: tapping grid cell 0 (Politics) opens page 2,
        // because pages 0 and 1 are the two names prepended by the grid adapter.
        viewPager.setCurrentItem(startPosition+2);

        // Keeps every page alive; with the 22 grid topics plus the 2 prepended names there are 24
        // pages and a limit of 23.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount() - 1);
        tabLayout.setupWithViewPager(viewPager);

        // This listener and the tab listener below mirror each other, so a swipe selects the tab
        // and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        titleView.setText("NEWS");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to whatever started it.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource supplies the action_home and lang_icon items handled below.
        inflater.inflate(R.menu.language_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                // Starts the main browser activity; this screen is not finished, so it stays on
                // the back stack.
                Intent homePage = new Intent(NewsTopicActivity.this, BrowserMainActivity.class);
                startActivity(homePage);
                break;

            case R.id.lang_icon:
                try {
                    // Any exception while building the dialog is printed, and the click still
                    // falls through to the super call below.
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.home_statelist_popup);
                    ListView listView = (ListView) dialog.findViewById(R.id.listView);
                    TextView textView = (TextView) dialog.findViewById(R.id.dialog_title);
                    textView.setText("Select News Language");
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listview_language_item);
                    List<String> languages = new ArrayList<String>();
                    languages.add("Bengali");
                    languages.add("English");
                    languages.add("Gujarati");
                    languages.add("Hindi");
                    languages.add("Kannada");
                    languages.add("Malayalam");
                    languages.add("Marathi");
                    languages.add("Tamil");
                    languages.add("Telugu");
                    languages.add("Nepali");
                    languages.add("Odia");
                    languages.add("Punjabi");
                    languages.add("Urdu");
                    languages.add("Asamiya");

                    List<String> basicLanguages = new ArrayList<String>();
                    basicLanguages.add("Bengali");
                    basicLanguages.add("English");
                    basicLanguages.add("Hindi");

                    // All 14 languages are offered only when the stored country is exactly
                    // "India"; any other country gets the three basic ones.
                    if(settings.getCountry().equals("India")) {
                        for (int i = 0; i < languages.size(); i++) {
                            adapter.add(languages.get(i));
                        }
                    } else {
                        for(int i = 0; i < basicLanguages.size(); i++) {
                            adapter.add(basicLanguages.get(i));
                        }
                    }

                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The stored value is the row text itself, for example "Hindi".
                            selectedLanguage = adapter.getItem(position);
                            settings.setNewsLanguage(selectedLanguage);
                            // Raised whether or not the network is up, so NewsFragment refreshes
                            // its own pages the next time it becomes visible.
                            settings.setNewsLanguageChanged(true);

                            if(AppUtils.isNetworkAvailable(getApplicationContext())) {
                                // Rebuilds every page because the pager adapter returns
                                // POSITION_NONE; without a network the choice is still saved and
                                // only this refresh is skipped.
                                pagerAdapter.notifyDataSetChanged();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Please check the Network Connection", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    });

                    // The dialog is shown only when it has a window, and configureDialog is
                    // applied just before show.
                    if (dialog.getWindow() != null) {
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        DialogUtils.configureDialog(this, dialog);
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Both handled items still pass to the super call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
