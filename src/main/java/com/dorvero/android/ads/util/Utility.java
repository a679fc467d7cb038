/*
 * Static helpers shared by the SDK: logging gated by the SDK's log level, device and network
 * identity read through system services, pixel and dp conversion, JSON-to-map conversion, and
 * builders for click and calendar intents. Most identity readers return null rather than throwing
 * when a permission is missing. No state is kept between calls.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.customtabs.CustomTabsIntent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.dorvero.android.ads.api.VmaxSdk;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's helpers: logs, device identity, sizes, click handlers and MRAID arguments.
 */
public final class Utility {

    /* Logs: debug lines only at LOG_LEVEL_VERBOSE */
    public static void showDebugLog(String tag, String msg) {
        // Debug lines depend on the SDK singleton's level, so they appear only at verbose or
        // above; info and error lines always log.
        if (VmaxSdk.getInstance().getLogLevel() >= VmaxSdk.LogLevel.LOG_LEVEL_VERBOSE) {
            Log.d(tag, msg);
        }
    }

    public static void showInfoLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showErrorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs a long text in pieces the log accepts.
     */
    public static void longInfo(String text) {
        // Steps of 4000 characters: a 9000-character text logs as 0–4000, 4000–8000 and 8000–9000,
        // with Math.min keeping the last end in range. An empty text logs nothing.
        for (int i = 0; i < text.length(); i += 4000) {
            showDebugLog("vmax", text.substring(i, Math.min(text.length(), i + 4000)));
        }
    }

    /**
     * Tells other apps of the SDK's stored ad header JSON.
     */
    public static void sendDataBroadCast(Context context, String json) {
        Intent intent = new Intent("com.dorvero.ads.ad_header");
        intent.putExtra("data", json);
        // Also reaches receivers in stopped apps, which broadcasts skip by default.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * A Custom Tab when a browser offers them, else a plain view intent. Never null.
     */
    public static Object handleChromeandExternalClick(Context context) {
        Intent service = new Intent("android.support.customtabs.action.CustomTabsService");
        // Any installed service answering the Custom Tabs action selects a CustomTabsIntent;
        // otherwise an ACTION_VIEW Intent with no data is returned, so callers check the type and
        // supply the URI.
        if (!context.getPackageManager().queryIntentServices(service, 0).isEmpty()) {
            return new CustomTabsIntent.Builder().build();
        }
        return new Intent(Intent.ACTION_VIEW);
    }

    /* Phone identity; each gives null where it is not permitted */
    public static boolean isPermitted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getIMSI(Context context) {
        try {
            // A missing-permission SecurityException becomes null; getSubscriberId can also return
            // null itself, as without a SIM.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSHA2Imsi(String imsi) {
        if (imsi == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            // Null input or any hashing or encoding failure gives null. Otherwise the 32-byte
            // digest becomes 64 lowercase hex characters; %02x keeps leading zeros, so byte 0x0a
            // gives "0a".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(imsi.getBytes("UTF-8"))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSimOperator(Context context) {
        // Returns the SIM's MCC+MNC digits; the first three are the mobile country code that
        // CountryNames lists.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    /**
     * "1" on Wi-Fi, "2" on mobile data, "0" without a network.
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one not yet connected, gives "0"; any connected type other than
        // Wi-Fi, such as Ethernet, counts as "2".
        if (info == null || !info.isConnected()) {
            return "0";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }

    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getWifiMacAddress(Context context) {
        try {
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The address when it is a valid e-mail address, else "".
     */
    public static String emailValidation(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches() ? email : "";
    }

    /* Sizes */
    public static int convertPixelsToDp(int px) {
        // Uses the system display density; the cast truncates, so 101 px at density 2.0 gives 50
        // dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int convertDpToPixel(int dp) {
        // Truncates too: 3 dp at density 1.5 is 4.5, returned as 4 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isKitkatandAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMarshmallowandAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The JSON object as a map; nested objects become HashMaps and arrays lists.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt gives JSONObject.NULL for a JSON null, which is kept as that object, not Java
            // null.
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        // Recurses to any depth, so nested values come back as maps and lists all the way down.
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * An intent that inserts the event in the calendar. Times are W3C dates or milliseconds.
     */
    public static Intent getCallenderEvent(String start, String end, String location, String summary, String description) {
        return new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseTime(start))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseTime(end))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.TITLE, summary)
                .putExtra(CalendarContract.Events.DESCRIPTION, description);
    }

    private static long parseTime(String time) {
        // Patterns are tried from most to least precise and the first that parses wins; a
        // date-only value fails the three time patterns and gives midnight of that day in the
        // device's zone.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        // A value no pattern matches is read as epoch milliseconds; text that is neither throws
        // NumberFormatException out of getCallenderEvent.
        return Long.parseLong(time);
    }
}
