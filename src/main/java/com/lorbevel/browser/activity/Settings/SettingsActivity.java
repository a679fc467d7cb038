/*
 * Settings host that shows SettingsFragment as the base back stack entry and steers back presses
 * by stack depth, so backing out of the base screen closes the activity.
 */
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
        FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settings_container, settingsFragment);
        // Being on the back stack makes the base fragment entry 1, which onBackPressed treats as
        // the point to finish instead of popping to an empty container.
        transaction.addToBackStack("Base Settings");
        // commitAllowingStateLoss does not throw if state was already saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back handling branches on the back stack entry count. Exactly 1 finishes the activity, more than
     * 1 pops the back stack, and 0 or less uses the default handling.
     */
    @Override
    public void onBackPressed() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount == 1) {
            finish();
        } else if (entryCount > 1){
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
