package com.lorbevel.browser.activity.QuickAccess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the backend stand-in on 127.0.0.1, points the app at it, and clears the singletons. */
public abstract class BackendTestSupport {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
        LocalDatabase.getInstance(app).close();
        clear(LocalDatabase.class, "instance");
        clear(AppPreferences.class, "instance");
        server = BackendServer.start(new File("stubs/data"), 0);
        AppPreferences.getInstance(app).setUrl(server.getUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Drops what a process keeps in memory; the preferences and the database stay. */
    protected static void restart() throws Exception {
        clear(QuickAccessManager.class, "instance");
        clear(AppDataRepository.class, "instance");
        clear(AppDataRepository.class, "appContext");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper and the database executor until the condition holds (20 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            LocalDatabase.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
