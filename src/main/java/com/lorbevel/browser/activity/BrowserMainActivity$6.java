package com.lorbevel.browser.activity;

import com.lorbevel.browser.async.Task;

final class BrowserMainActivity$6 extends Task<Void> {

  final BrowserMainActivity activity;

  BrowserMainActivity$6(BrowserMainActivity activity) {
      this.activity = activity;
  }

  /**
   * Behaves exactly as Task.execute; the override adds no work.
   */
  @Override
  public final void execute() {
    super.execute();
  }
}
