package com.lorbevel.browser.activity;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lorbevel.browser.async.TaskCallback;
import com.lorbevel.browser.async.TaskCompletion;

/**
 * Apply cookie privacy settings.
 */
final class BrowserMainActivity$22 implements TaskCallback<Void> {

  final BrowserMainActivity activity;

  BrowserMainActivity$22(BrowserMainActivity activity) {
      this.activity = activity;
  }

  @Override
  public final void run(TaskCompletion<Void> task) {
    CookieManager instance = CookieManager.getInstance();
    // API 21 and later sync cookies without CookieSyncManager; older versions need an instance
    // created.
    if (Build.VERSION.SDK_INT < 21) {
      CookieSyncManager.createInstance(activity);
    }
    instance.setAcceptCookie(activity.preferences.isAcceptCookies());
    // Completion is signalled only after the cookie setting has been applied.
    task.complete();
  }
}
