/*
 * Works as a driver rather than an assertion test: everything happens in start, the current
 * activity is held in a local that follow replaces whenever the app starts another screen, and
 * printText walks the view tree of whatever screen is shown last.
 */
package com.lorbevel.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorbevel.browser.activity.FirstTimeUsersActivity;
import com.lorbevel.browser.preferences.AppPreferences;
import com.dorvero.adserver.AdServer;
import com.dorvero.android.ads.network.AdRequester;
import com.lorbevel.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: plays the host. Starts the backend replacement and the ad server
 * stand-in, points the app's server settings at them, launches the launcher activity, taps the views named in -Dtap (ids, comma-separated),
 * following each screen the app opens, then writes a screenshot (-Dscreenshot, default
 * target/screen.png) and prints the text that shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(new File("stubs/data"), 0);
        AdServer adServer = new AdServer(new File("stubs/data/ads.json"));
        // Both servers' URLs are written before the first activity is built, so the app's requests
        // go to them.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setUrl(server.getUrl());
        RuntimeEnvironment.getApplication().getSharedPreferences(AdRequester.PREFERENCES, 0).edit()
                .putString(AdRequester.KEY_AD_SERVER_URL, adServer.getUrl()).putString("scriptServerUrl", adServer.getUrl()).commit();
        if (System.getProperty("height") != null) {
            // The height property replaces the screen height of the w360dp-h640dp configuration;
            // for example, -Dheight=800 gives an 800dp-high screen.
            RuntimeEnvironment.setQualifiers("+h" + System.getProperty("height") + "dp");
        }
        Activity activity = Robolectric.setupActivity(FirstTimeUsersActivity.class);
        activity = follow(activity);
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (!tap.isEmpty()) {
                // A tap is an id name, optionally followed by #row to click a list row: list#2
                // clicks the third visible child and passes 2 as both position and id.
                String[] idAndRow = tap.split("#");
                // Ids are looked up by their resource name in the app's package, so tap names are
                // the layout id names.
                View view = activity.findViewById(activity.getResources().getIdentifier(idAndRow[0], "id", activity.getPackageName()));
                if (idAndRow.length > 1) {
                    int row = Integer.parseInt(idAndRow[1]);
                    ((AdapterView<?>) view).performItemClick(((AdapterView<?>) view).getChildAt(row), row, row);
                } else {
                    view.performClick();
                }
                // Queued work from the tap runs first, so an activity the click started is picked
                // up by follow.
                ShadowLooper.idleMainLooper();
                activity = follow(activity);
            }
        }
        // Lets the screen load what it fetches.
        for (long end = System.currentTimeMillis() + Long.getLong("wait", 3000); System.currentTimeMillis() < end; ) {
            // The wait property gives the time in milliseconds, 3000 by default, and the main
            // looper runs about every 100 ms within it.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's current size in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screen.png"));
        // Parent folders are created so that a path such as target/screen.png works in a fresh
        // working tree.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (screenshot " + file + ")");
        printText(root);
        server.stop();
        adServer.stop();
    }

    /** Starts each activity the current one has started, as the system would. */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        // This loops because a newly built activity may start another one straight away; the last
        // one built becomes the current screen, and earlier ones are left as they are.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void printText(View view) {
        // Hidden views and their subtrees print nothing, empty TextViews are skipped, and children
        // are visited depth first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
