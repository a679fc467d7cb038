package com.lorbevel.browser.activity;

import com.lorbevel.browser.activity.dialog.BrowserDialog;
import com.bs.browser.R;

/**
 * Close the tab at the given position.
 */
final class BrowserMainActivity$9 extends BrowserDialog.ActionItem {

  final BrowserMainActivity activity;

  final int position;

  BrowserMainActivity$9(BrowserMainActivity activity, int position) {
    super(R.string.close_tab);
    this.activity = activity;
    this.position = position;
  }

  /**
   * incognito is read when the action runs, so position is applied to whichever tab list is active
   * at that time.
   */
  @Override
  public final void performAction() {
    if (activity.incognito) {
      activity.incognitoTabController.closeTab(position);
    } else {
      activity.normalTabController.closeTab(position);
    }
  }
}
