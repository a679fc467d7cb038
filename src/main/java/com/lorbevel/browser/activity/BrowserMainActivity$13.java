package com.lorbevel.browser.activity;

import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.lorbevel.browser.utils.AppUtils;

/**
 * Resizes the toolbar after a configuration change.
 */
final class BrowserMainActivity$13 implements Runnable {

  final BrowserMainActivity activity;

  final Configuration configuration;

  BrowserMainActivity$13(BrowserMainActivity activity, Configuration configuration) {
      this.activity = activity;
      this.configuration = configuration;
  }

  @Override
  public final void run() {
    int orientation = configuration.orientation;
    int height = AppUtils.toPixels(2.1314936E09F);
    // -1 is MATCH_PARENT, so the toolbar keeps full width and only its height changes.
    activity.mToolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
    activity.mToolbar.setMinimumHeight(height);
    // The offset comes from mToolbarLayout's height, which only reflects the new toolbar height
    // after layout has run.
    BrowserMainActivity.runOnView(activity.mToolbar, new Runnable() {
      @Override
      public final void run() {
        activity.setToolbarOffset(activity.mToolbarLayout.getHeight());
      }
    });
    activity.mToolbar.requestLayout();
  }
}
