package com.lorbevel.browser.activity;

import com.lorbevel.browser.activity.dialog.BrowserDialog;
import com.bs.browser.R;

/**
 * Close other tabs.
 */
final class BrowserMainActivity$10 extends BrowserDialog.ActionItem {
  final BrowserMainActivity activity;

  BrowserMainActivity$10(BrowserMainActivity activity) {
    super(R.string.close_other_tabs);
    this.activity = activity;
  }

  /**
   * Only the tab list for the current mode is affected. Tabs in the other mode stay open.
   */
  @Override
  public final void performAction() {
    if (activity.incognito) {
      activity.incognitoTabController.closeOtherTabs();
    } else {
      activity.normalTabController.closeOtherTabs();
    }
  }
}
