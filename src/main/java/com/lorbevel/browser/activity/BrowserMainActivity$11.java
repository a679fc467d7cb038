package com.lorbevel.browser.activity;

import com.lorbevel.browser.activity.dialog.BrowserDialog;
import com.bs.browser.R;

/**
 * Close all tabs.
 */
final class BrowserMainActivity$11 extends BrowserDialog.ActionItem {

  final BrowserMainActivity activity;

  BrowserMainActivity$11(BrowserMainActivity activity) {
    super(R.string.close_all_tabs);
      this.activity = activity;
  }

  @Override
  public final void performAction() {
    // Unlike the single-tab actions, no incognito check is made here.
    activity.clearTabs();
  }
}
