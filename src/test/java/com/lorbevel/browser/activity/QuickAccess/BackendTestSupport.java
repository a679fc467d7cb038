package com.lorbevel.browser.activity.QuickAccess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.bs.browser.R;
import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.lorbevel.browser.data.AppDataRepository;
import com.lorbevel.browser.manager.DataManager;
import com.lorbevel.browser.network.ApiClient;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Starts the backend stand-in on 127.0.0.1 with a copy of stubs/data (a test may change its files),
 * points the app at it, and clears the singletons.
 */
public abstract class BackendTestSupport {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restart();
        LocalDatabase.getInstance(app).close();
        clear(LocalDatabase.class, "instance");
        clear(AppPreferences.class, "instance");
        clear(DataManager.class, "instance");
        QuickAccessPagerAdapter.createdCount = 0;
        QuickAccessPagerAdapter.refreshCount = 0;
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data.getRoot(), file.getName()).toPath());
        }
        server = BackendServer.start(data.getRoot(), 0);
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

    private static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Runs the app until no backend call is on its way, the database executor is done and the main
     * looper has nothing due: what the app does next can only come from a new event.
     */
    public static void quiet() throws Exception {
        await(() -> {
            LocalDatabase.getExecutor().submit(() -> { }).get();
            Field client = ApiClient.class.getDeclaredField("instance");
            client.setAccessible(true);
            Object service = client.get(null) == null ? null : get(client.get(null), "service");
            // The backend service is Retrofit's proxy; its calls run on the OkHttp client's dispatcher.
            Dispatcher calls = service == null ? new Dispatcher()
                    : ((OkHttpClient) ((Retrofit) get(Proxy.getInvocationHandler(service), "this$0")).callFactory()).dispatcher();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Starts the ad stand-in with the ads of stubs/data/ads.json and points the SDK at it. */
    public static AdServer startAds() throws Exception {
        AdServer ads = new AdServer(new File("stubs/data/ads.json"));
        RuntimeEnvironment.getApplication().getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, ads.getUrl()).commit();
        return ads;
    }

    /** Picks the entry in the list dialog shown last (states, languages). */
    protected static void pick(String entry) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        int i = 0;
        while (!entry.equals(list.getAdapter().getItem(i))) i++;
        shadowOf(list).performItemClick(i);
    }

    /** Runs the main looper and the database executor until the condition holds (20 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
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
