/*
 * Keeps a static handle to the running Application from onCreate, creates an ActivityDimmer there,
 * and offers one executor that every caller shares.
 */
package com.lorbevel.browser.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.lorbevel.browser.UIController.ActivityDimmer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application: holds the shared background executor.
 */
public class BrowserApplication extends Application {

    /**
     * A single worker thread, so submitted jobs run one at a time, in the order they were
     * submitted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static BrowserApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new ActivityDimmer(this);
    }

    public static BrowserApplication getInstance() {
        return instance;
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static boolean isDebugBuild() {
        // Returns false until onCreate has run, because instance is still null before then.
        return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
