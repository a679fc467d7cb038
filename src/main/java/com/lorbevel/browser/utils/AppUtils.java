package com.lorbevel.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.bs.browser.R;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;
import com.lorbevel.browser.activity.ads.AdManager;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.manager.DataManager;

import java.util.Locale;

/**
 * Small helpers shared by the screens: unit conversion, build and country flags, messages.
 */
public class AppUtils {

    /** Partner builds use the partner's orange colours, drawables and terms page. */
    private static final boolean PARTNER_BUILD = false;

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The size in pixels of the dimension resource whose id is given (as a float). */
    public static int toPixels(float id) {
        return BrowserApplication.getInstance().getResources().getDimensionPixelSize((int) id);
    }

    public static boolean isPartnerBuild() {
        return PARTNER_BUILD;
    }

    /** Colours the status bar of a partner build. */
    public static void applyPartnerStyle(Activity activity) {
        if (isPartnerBuild() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.micromax_orange));
        }
    }

    public static boolean isBangladesh() {
        return "BD".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /** Once the backend has accepted this install, ads are set up and the screens waiting for them told. */
    public static void onAppValidated(Context context) {
        // the SDK's telco subscriber id (kept 30 days) goes with the ad requests, keyed by the device's id
        VmaxAdView.mAdvertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        VmaxSdk.calculateSubscriberId(context);
        AdManager.getInstance(context);
        DataManager.getInstance().onAdReady();
    }

    public static void showMessage(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
