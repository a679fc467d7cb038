/*
 * Runs on the Timer's background thread and only posts a RefreshRunnable to the fragment's
 * handler, so the fragment is touched on that handler's thread.
 */
package com.lorbevel.browser.activity.QuickAccess.home;

import android.os.Handler;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

    final HomeFragment fragment;
    final Handler handler;

    RefreshTimerTask(HomeFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(new RefreshRunnable(this));
    }

}
