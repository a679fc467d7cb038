package com.lorbevel.browser.activity.Infiniteviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Prepares a fragment manager for a fresh FragmentPagerAdapter: pages the system restored from an
 * earlier instance of the screen are dropped, so every page is built by the new adapter.
 */
public class InfinitePagerHelper {

    private final FragmentManager fragmentManager;

    public InfinitePagerHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void attach(FragmentPagerAdapter adapter) {
        List<Fragment> restored = fragmentManager.getFragments();
        if (restored.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : restored) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }
}
