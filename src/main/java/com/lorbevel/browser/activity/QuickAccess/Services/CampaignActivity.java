/*
 * Shows a single-column list of either campaign entries or carousel entries, read from the app's
 * local data store, under a toolbar whose back button closes the screen. The stored home content
 * type decides which list is passed to CampaignAdapter, and the other argument is passed as null.
 * On destroy, the adapter pulls its ad views out of their parents before the activity goes away.
 */
package com.lorbevel.browser.activity.QuickAccess.Services;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbevel.browser.beans.CampaignBean;
import com.lorbevel.browser.beans.ScandidBean;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

import java.util.List;

public class CampaignActivity extends AppCompatActivity {

    private GridLayoutManager layoutManager;
    RecyclerView recyclerView;

    List<CampaignBean.CampaignData> campaigns = null;
    CampaignAdapter adapter = null;

    private String TAG = CampaignActivity.class.getName();

    private Toolbar toolbar;
    private LinearLayout backButton;

    private AppDataRepository dataStore;
    AppPreferences preferences;
    List<ScandidBean.CarouselList> carouselList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        if (AppUtils.isPartnerBuild()) {
            AppUtils.applyPartnerStyle(this);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton = toolbar.findViewById(R.id.campaign_back_button);
        recyclerView = findViewById(R.id.campaignRecycler);
        dataStore = AppDataRepository.getInstance(this);

        campaigns = dataStore.loadCampaigns(this);
        // A span count of 1 makes the grid behave as a vertical list with one card per row.
        layoutManager = new GridLayoutManager(this,1);

        recyclerView.setLayoutManager(layoutManager);

        //campaign adapter
        adapter= new CampaignAdapter(this);
        recyclerView.setAdapter(adapter);

        preferences = AppPreferences.getInstance(this);

        // 0 shows campaigns, anything else shows the carousel
        if (preferences.getHomeContentType() == 0) {
            campaigns = dataStore.loadCampaigns(this);
            // If the chosen list is empty, setData is never called and the adapter keeps its empty
            // item list, so the screen shows no rows.
            if (!campaigns.isEmpty()) {
                adapter.setData(campaigns,null);
                adapter.notifyDataSetChanged();
            }
        }else {
            carouselList = dataStore.loadCarousel(this);
            if (!carouselList.isEmpty()) {
                adapter.setData(null,carouselList);
                adapter.notifyDataSetChanged();
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Ad views are detached before super.onDestroy so none of them stays attached to this
        // activity's view hierarchy.
        if (adapter != null) {
            adapter.detachAdViews();
        }
        super.onDestroy();
    }

}
