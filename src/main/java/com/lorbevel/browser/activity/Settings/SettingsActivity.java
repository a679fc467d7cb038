package com.lorbevel.browser.activity.Settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lorbevel.browser.activity.ThemableBrowserActivity;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

public class SettingsActivity extends ThemableBrowserActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings);
        if(AppUtils.isPartnerBuild()) {
            AppUtils.applyPartnerStyle(SettingsActivity.this);
        }

        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentTransaction transaction =  d().a();
        transaction.a(R.id.settings_container, settingsFragment);
        transaction.a("Base Settings");
        transaction.c();
    }

    /**
     * Back handling branches on the count from d().e(). Exactly 1 finishes the activity, more than
     * 1 calls d().c(), and 0 or less uses the default handling.
     */
    @Override
    public void onBackPressed() {
        int index = d().e();
        if (index == 1) {
            finish();
        } else if (index > 1){
            d().c();
        } else {
            super.onBackPressed();
        }
    }
}
