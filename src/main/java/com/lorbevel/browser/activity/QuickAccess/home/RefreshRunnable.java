/*
 * Carries out one periodic refresh on the handler's thread: it resets the fragment's paging,
 * reloads news without loader or toast, and only prints any exception.
 */
package com.lorbevel.browser.activity.QuickAccess.home;

final class RefreshRunnable implements Runnable {

    final RefreshTimerTask timerTask;

    RefreshRunnable(RefreshTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        try {
            timerTask.fragment.resetPaging();
            timerTask.fragment.loadNews(false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
