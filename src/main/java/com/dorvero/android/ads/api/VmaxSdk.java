/*
 * Keeps SDK-wide user targeting data and ad gating flags in a lazily created singleton, and
 * restores or fetches a telco subscriber id for the device. calculateSubscriberId runs
 * restoreSubscriberId on the UI thread, after a one-time broadcast and a 5 second delay on the
 * first run. restoreSubscriberId looks up cached ids in the "SubscriberId_Pref" store, keyed by
 * advertising id plus hashed IMSI or SIM operator, and calls loadSubscriberWebView when an id is
 * missing, stale or unmapped. That method builds a WebView with a JavaScript bridge;
 * SubscriberIdLoader downloads the operator's script off the main thread, wraps it in an HTML page
 * with device identifiers, caches it and loads it, and SubscriberIdBridge stores the id the script
 * reports. Country blocking and the start-after counter persist their decisions in separate
 * preference files, so loadCountryAdShown and isStartAllowed can read them later.
 */
package com.dorvero.android.ads.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.util.Constants;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;
import com.dorvero.android.ads.util.DiskLruCache;
import com.dorvero.android.ads.util.FileUtils;
import com.dorvero.android.ads.util.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance. The static members (subscriber WebView, timer,
 * identifiers, initialized flag) are shared by every caller in the process, while the profile
 * setters only fill fields on the one instance.
 */
public class VmaxSdk implements Constants.AdDataManager {
	private static VmaxSdk instance;
	public Map<String, String> globalCustomData;
	public static boolean allowUserTaggingHit=true;
	/**
	 * Both start as empty strings, so their getters return "" rather than null before anything is
	 * set.
	 */
	private String userEmail = "", userCity = "";
	private UserAge userAge;
	private Gender gender;
	/**
	 * The most recently created subscriber WebView. Each loadSubscriberWebView call replaces it,
	 * and the countdown timer removes the bridge from whichever view is held here when it
	 * finishes.
	 */
	static WebView webView;
	private int defaultStartAfterCount = 0;
	/**
	 * Stays true until a stored start-after count above zero is read or decremented.
	 */
	private boolean startAllowed = true;
	boolean countryCheckDone = false;
	private Vector<CountryNames> blockCountries = null;
	private CountryAttributes countryAttributes = null;
	private boolean blockByDefault = false;
	/**
	 * Result of the last country check, written under countryPrefKey in the "vmax_Country"
	 * preferences so loadCountryAdShown can read it back later.
	 */
	private boolean adShownBasedOnCountry = false;
	/**
	 * Set only when the telephony service reports an empty network operator.
	 */
	private boolean noNetworkOperator = false;
	private SharedPreferences countryPrefs;
	private String countryPrefKey = "isAdShownBasedOnCountry";
	private static ServerEnvironment environment;
	private static int logLevel = LogLevel.LOG_LEVEL_BASIC;
	/**
	 * Started once the subscriber page is loaded and cancelled by the WebView client if the load
	 * reports an error.
	 */
	static CountDownTimer countDownTimer;
	/**
	 * Both are filled by buildSubscriberHtml just before the page data is assembled.
	 */
	static String imei = null;
	static String macId = null;
	/**
	 * 60,000 ms; when this runs out, the bridge is removed from the held WebView.
	 */
	static int timeoutMs = 1000 * 60;
	/**
	 * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is 30 days. The L suffix keeps the
	 * product in long arithmetic, because the result exceeds the int maximum of about 2.147e9.
	 */
	private static long expiryMs = 30L * 24 * 60 * 60 * 1000;
	/**
	 * Read from a uidMapping_ key during restore. While it is false, restore loads the page again
	 * even when a subscriber id is already stored.
	 */
	public static boolean isMappingDone = false;
	private String userDidIAP = null;
	private String userDidIncent = null;
	private String loginId = null;


	static {
		environment = ServerEnvironment.PRODUCTION;
		logLevel = LogLevel.LOG_LEVEL_BASIC;
	}

	/**
	 * Makes initWithRewardedInterstitial act only on its first call in a process.
	 */
	static boolean initialized = false;

	/**
	 * Private so that the only way to get an instance is through getInstance.
	 */
	private VmaxSdk() {

	}

	/**
	 * Acts only when no subscriber id is held yet and an advertising id is known. The keys are
	 * "uid_<adId>_<suffix>" for the id, "uidTime_..." for when it was stored and "uidMapping_..."
	 * for the mapping flag. The suffix is the hashed IMSI when available, otherwise the SIM
	 * operator. Any exception is printed and swallowed, leaving whatever fields were already set.
	 */
	static void restoreSubscriberId(Context con) {
		try {
			boolean isIdFound=false;
			if((VmaxAdView.subscriber_Id==null || TextUtils.isEmpty(VmaxAdView.subscriber_Id)) && VmaxAdView.mAdvertisingId != null
					&& !TextUtils.isEmpty(VmaxAdView.mAdvertisingId)) {
				SharedPreferences prefs = con.getSharedPreferences("SubscriberId_Pref", Context.MODE_PRIVATE);
				String key = null, subIdTimeKey = null, keyMappingOld = null, simSubscriberIdKey = null, simSubscriberIdTimeKey = null, simOpMappingNew = null;
				String sha2Imsi = null;
				// The IMSI is read only with READ_PHONE_STATE. Without it, sha2Imsi stays null and
				// every lookup falls back to the SIM operator key.
				if (Utility.isPermitted(con, Manifest.permission.READ_PHONE_STATE)) {
					String imsi = Utility.getIMSI(con);
					sha2Imsi = Utility.getSHA2Imsi(imsi);
				}
				String simOperator = Utility.getSimOperator(con);
				// The network state string is parsed as an int; a non-numeric value throws and
				// ends the method through the catch.
				int networkType = Integer.parseInt(Utility.getNetworkState(con));
				// network state 1: only stored ids are used, the telco page is not loaded
				if (networkType == 1) {
					/** first lookup for IMSI **/
					if (sha2Imsi != null && !TextUtils.isEmpty(sha2Imsi)) {
						key = "uid_" + VmaxAdView.mAdvertisingId + "_" + sha2Imsi;
						VmaxAdView.subscriber_Id = prefs.getString(key, null);

						keyMappingOld = "uidMapping_" + VmaxAdView.mAdvertisingId + "_" + sha2Imsi;
						VmaxSdk.isMappingDone = prefs.getBoolean(keyMappingOld, false);
					}
					// Falls back to the SIM-operator key when there is no hashed IMSI or nothing
					// is stored under it.
					if (sha2Imsi == null || TextUtils.isEmpty(sha2Imsi) || VmaxAdView.subscriber_Id == null) {
						if (simOperator != null && !TextUtils.isEmpty(simOperator)) {
							/** if imsi is not exist then checking for simOperator **/
							key = "uid_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
							VmaxAdView.subscriber_Id = prefs.getString(key, null);
							keyMappingOld = "uidMapping_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
							VmaxSdk.isMappingDone = prefs.getBoolean(keyMappingOld, false);
						}
					}

					// As a last resort, takes the first "uid_" entry in the store whatever its
					// suffix. The iteration order of getAll is not defined, so with several
					// entries the choice is not fixed.
					if(VmaxAdView.subscriber_Id == null || TextUtils.isEmpty(VmaxAdView.subscriber_Id)) {
						for(Map.Entry<String, ?> entry: prefs.getAll().entrySet()){
							String keyloop = entry.getKey();
							if(keyloop.startsWith("uid_")){
								VmaxAdView.subscriber_Id = entry.getValue().toString();
								break;
							}
						}
					}
				} else {
					// Here isFound means a hashed IMSI was available, not that an id was found.
					boolean isFound = false;
					if (sha2Imsi != null && !TextUtils.isEmpty(sha2Imsi)) {
						isFound = true;
						key = "uid_" + VmaxAdView.mAdvertisingId + "_" + sha2Imsi;
						subIdTimeKey = "uidTime_" + VmaxAdView.mAdvertisingId + "_" + sha2Imsi;
						VmaxAdView.subscriber_Id = prefs.getString(key, null);
						keyMappingOld = "uidMapping_" + VmaxAdView.mAdvertisingId + "_" + sha2Imsi;
						VmaxSdk.isMappingDone = prefs.getBoolean(keyMappingOld, false);
						// Also prepares the SIM-operator keys, so the bridge can store the id
						// under both the IMSI and the operator suffix.
						simSubscriberIdKey = "uid_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
						simSubscriberIdTimeKey = "uidTime_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
						simOpMappingNew = "uidMapping_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
					}
					if (!isFound) {
						key = "uid_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
						subIdTimeKey = "uidTime_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
						VmaxAdView.subscriber_Id = prefs.getString(key, null);
						keyMappingOld = "uidMapping_" + VmaxAdView.mAdvertisingId + "_" + simOperator;
						VmaxSdk.isMappingDone = prefs.getBoolean(keyMappingOld, false);
					}
					long currentTime = System.currentTimeMillis();

					// Expiry is checked only on the SIM-operator path. An id stored at time T
					// stays valid until T + 2,592,000,000 ms; once the current time reaches that,
					// the id is cleared and the page is loaded again. On the IMSI path, the page
					// is loaded only when no id exists.
					if ((VmaxAdView.subscriber_Id != null) && !isFound) {
						Long timestamp = prefs.getLong(subIdTimeKey, 0);
						Long validUpto = timestamp + expiryMs;

						if (Long.valueOf(currentTime) >= validUpto) {
							VmaxAdView.subscriber_Id = null;
							loadSubscriberWebView(con, key, subIdTimeKey, null, null, prefs, keyMappingOld, null);
							isIdFound = true;
						}
					} else {
						if (VmaxAdView.subscriber_Id == null) {
							isIdFound = true;
							loadSubscriberWebView(con, key, subIdTimeKey, simSubscriberIdKey, simSubscriberIdTimeKey, prefs, keyMappingOld, simOpMappingNew);
						}
					}

				}

				// isIdFound records that a page load already started in this call, which prevents
				// a second one. An existing id still triggers a load when its own mapping flag or
				// the global "newKeysMappingDone" flag is false.
				if (!isIdFound){
					if(VmaxAdView.subscriber_Id != null && !TextUtils.isEmpty(VmaxAdView.subscriber_Id)){
						boolean mappingFlag = prefs.getBoolean("newKeysMappingDone", false);
						if(!isMappingDone || !mappingFlag){
							loadSubscriberWebView(con, key, subIdTimeKey, simSubscriberIdKey, simSubscriberIdTimeKey, prefs, keyMappingOld, simOpMappingNew);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the operator code, parsed as an int, with every code of every listed country and
	 * stops at the first match. A match yields false for EXCLUDE and true for any other attribute;
	 * no match yields !blockByDefault. For example, a listed EXCLUDE code gives no ads, and an
	 * unlisted code with blockByDefault true also gives no ads. The result is persisted to
	 * "vmax_Country".
	 */
	private void applyCountryBlock(Context context, Vector<CountryNames> blockCountries, CountryAttributes countryAttributes, boolean blockByDefault, String simOperatorCode) {
		try {
			boolean foundOperator = false;
			for (Enumeration<CountryNames> blockCountries_vector = blockCountries.elements(); blockCountries_vector.hasMoreElements();) {
				CountryNames elementAt = blockCountries_vector.nextElement();
				int[] simCodesArr = elementAt.getAllValues();
				if (simOperatorCode != null) {
					for (int i = 0; i < simCodesArr.length; i++) {
						int code = simCodesArr[i];
						// The code is parsed inside the loop, so a non-numeric code throws on the
						// first comparison.
						if (code == Integer.parseInt(simOperatorCode.trim())) {
							foundOperator = true;
							break;
						}
					}
				}

				if (foundOperator)
					break;
			}
			if (foundOperator) {
				if (countryAttributes.equals(CountryAttributes.EXCLUDE)) {
					adShownBasedOnCountry = false;
				}else{
					adShownBasedOnCountry = true;
				}
				
			}else{
				adShownBasedOnCountry = !blockByDefault;
			}
			// On API 11 and above, MODE_MULTI_PROCESS makes a later getSharedPreferences call in
			// another process re-read the file.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			else
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

			countryPrefs.edit().putBoolean(countryPrefKey, adShownBasedOnCountry).commit();
		} catch (Exception e) {
			// On any failure, the default rule applies, but the value is not written to
			// preferences.
			adShownBasedOnCountry = !blockByDefault;
		}
	}
	
	/**
	 * Read by applySimCountry; when null or blank, the default rule is used instead of the country
	 * list.
	 */
	String simOperatorCode = null;
	/**
	 * Stores the configuration, then checks the first three characters of the network operator
	 * string, which is the mobile country code. For example, "40410" becomes "404". An empty
	 * operator means ads are allowed and stored as such, whatever blockByDefault says. An operator
	 * shorter than three characters throws, and the exception is printed with no result saved.
	 */
	public void setBlockCountries(Context context, Vector<CountryNames> blockCountries, CountryAttributes countryAttributes, boolean blockByDefault) {
		countryCheckDone = true;
		this.blockCountries = blockCountries;
		this.countryAttributes = countryAttributes;
		this.blockByDefault = blockByDefault;
		try {

			/** Following Check is for Operator  **/
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();
			/** First three digits of the network operator code **/
			if (networkOperator != null && networkOperator.length() > 0) {
				String operatorCode = networkOperator.substring(0, 3).trim();
				applyCountryBlock(context, this.blockCountries, this.countryAttributes, this.blockByDefault, operatorCode);
			} else {
				noNetworkOperator = true;
				adShownBasedOnCountry = true;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
				else
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

				countryPrefs.edit().putBoolean(countryPrefKey, adShownBasedOnCountry).commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Builds the subscriber page in doInBackground and loads it in onPostExecute. The context must
	 * be an Activity, because onPostExecute casts it in order to post to the UI thread.
	 */
	static final class SubscriberIdLoader extends AsyncTask {
		String fileUrlPrefix = "file://";
		final String fileName = "subscriberId.html";
		public SubscriberIdLoader(Context context, WebView webView) {
			this.webView = webView;
			this.context = context;
		}

		WebView webView;
		Context context;

		/**
		 * Downloads the operator script, then prepends a script that defines data, and header when
		 * present, for it to read. Any failure returns null, and onPostExecute then does nothing.
		 */
		private DiskLruCache buildSubscriberHtml() {
			DiskLruCache jsCache = null;
			try {
				StringBuilder sb = new StringBuilder();
				String operator = Utility.getSimOperator(context);
				// The script server's address is a setting beside the ad server's.
				String url = context.getSharedPreferences(com.dorvero.android.ads.network.AdRequester.PREFERENCES, Context.MODE_PRIVATE)
						.getString("scriptServerUrl", "https://img.adscripts.example/") + "j/ap/"+operator+".js";
				Utility.showDebugLog("vmax", "Telco subscriberId Url: "+url);

				HttpURLConnection conn;
				conn = (HttpURLConnection) new URL(url).openConnection();
				// The connect and read timeouts are 20 seconds each.
				conn.setConnectTimeout(20000);
				conn.setRequestMethod("GET");
				conn.setReadTimeout(20000);
				conn.connect();
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// CRLF is appended after each line so the script keeps its line breaks.
					sb.append(line + "\r\n");
				}
				in.close();

				String sha2Imsi = null;
				String imsi = Utility.getIMSI(context);
				sha2Imsi = Utility.getSHA2Imsi(imsi);
				imei = Utility.getIMEI(context);
				macId = Utility.getWifiMacAddress(context);

				Map<String, String> papMapImpression = new HashMap<String, String>();

				// Only non-empty identifiers become keys in the data object.
				if (VmaxAdView.mAdvertisingId != null && !TextUtils.isEmpty(VmaxAdView.mAdvertisingId)) {
					papMapImpression.put("ifa", VmaxAdView.mAdvertisingId);
				}

				if (sha2Imsi != null && !TextUtils.isEmpty(sha2Imsi)) {
					papMapImpression.put("sha2Imsi", sha2Imsi);
				}

				if (imei != null && !TextUtils.isEmpty(imei)) {
					papMapImpression.put("imei", imei);
				}

				if (macId != null && !TextUtils.isEmpty(macId)) {
					papMapImpression.put("macId", macId);
				}

				// Fills in imei or macId only when the device value is null, taking it from stored
				// keys whose second "_" part names it. For example, "unknown_imei" splits into
				// ["unknown", "imei"] and is stored under "imei". Errors here are ignored.
				try {
					/** loop to check if unknown_ keys are present in shared pref for imei and macId **/
					SharedPreferences subscriberPrefs = context.getSharedPreferences("SubscriberId_Pref", Context.MODE_PRIVATE);
					for(Map.Entry<String, ?> entry: subscriberPrefs.getAll().entrySet()){
						String keyLoop = entry.getKey();
						if(keyLoop.contains("unknown_")){
							String[] splites = keyLoop.split("_");
							if(splites.length > 1){
								if((imei == null && splites[1].equalsIgnoreCase("imei")) || macId == null && splites[1].equalsIgnoreCase("macId")){
									papMapImpression.put(splites[1], entry.getValue().toString());
								}
							}
						}
					}

				}catch (Exception e){
				}

				// The trailing ";" ends the data object as a JavaScript statement, giving for
				// example: var data ={...}; var platform ="Android"; var uid="...";
				String map = new JSONObject(papMapImpression).toString();
				map = map + ";";

				// Flattens every nested object under user.header into one map, so a later key with
				// the same name overwrites an earlier one. Any parse error leaves header null, and
				// the page is then built without it.
				JSONObject headerList = null;
				try {
					SharedPreferences prefs = context.getSharedPreferences("data_pref", Context.MODE_PRIVATE);
					final String str_userJsonList = prefs.getString("user_header", null);
					if(str_userJsonList != null && !TextUtils.isEmpty(str_userJsonList)) {
						JSONObject userJsonList = new JSONObject(str_userJsonList);
						if (userJsonList.has("user")) {
							JSONObject userJson = userJsonList.optJSONObject("user");
							if (userJson.has("header")) {
								Map<String, String> userPapMap = new HashMap<String, String>();
								JSONObject headerJson = userJson.optJSONObject("header");
								Iterator keys_JsonObject = headerJson.keys();
								while (keys_JsonObject.hasNext()) {
									String key_slotIndex = (String) keys_JsonObject.next();
									// Each value under header must be a JSON object; any other
									// type throws, and the whole header is dropped.
									JSONObject jsonObject_slotIndex = (JSONObject) headerJson.get(key_slotIndex);
									Iterator<String> papkeys = jsonObject_slotIndex.keys();
									while (papkeys.hasNext()) {
										String key_papname = papkeys.next();
										String key_papvalue = jsonObject_slotIndex.get(key_papname).toString();
										userPapMap.put(key_papname, key_papvalue);
									}
								}
								if (userPapMap.size() > 0)
									headerList = new JSONObject(userPapMap);
							}
						}
					}
				}catch (Exception e){
				}

				String header = null;
				if(headerList != null){
					header = headerList.toString();
				}
				if(header != null){
					header = header + ";";
				}

				StringBuilder js_VariablesSB = new StringBuilder();
				js_VariablesSB.append(map);

				/** platform and, when known, uid are passed to the telco script **/
				js_VariablesSB.append(" var platform =\"Android\";");

				if(VmaxAdView.subscriber_Id != null && !TextUtils.isEmpty(VmaxAdView.subscriber_Id)){
					// JSONObject.quote escapes the id into a valid JavaScript string literal.
					js_VariablesSB.append(" var uid=" + JSONObject.quote(VmaxAdView.subscriber_Id) + ";");
				}

				String js_ListVariables = js_VariablesSB.toString();
				String html = "";
				// Two script tags are used: the first defines the variables and the second runs
				// the downloaded script, which can then read them.
				if (header != null && !TextUtils.isEmpty(header)){
					html = "<!DOCTYPE html><body><script>var data =" + js_ListVariables + " var header =" + header + "</script><script>" + sb.toString() + "</script></body></html>";
				}else {
					html = "<!DOCTYPE html><body><script>var data =" + js_ListVariables + "</script><script>" + sb.toString() + "</script></body></html>";
				}
				jsCache = FileUtils.saveFileInCache(html, fileName, context);
			} catch (Exception e) {
				Utility.showErrorLog("vmax", "js not found error");
				e.printStackTrace();
			}
			return jsCache;
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return buildSubscriberHtml();
		}

		/**
		 * Loads the cached page and starts a 60 second timer whose ticks every 10 seconds do
		 * nothing. When the timer finishes, it removes the bridge from the static webView, which
		 * is the latest view created, not necessarily this loader's own.
		 */
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			final DiskLruCache cache = (DiskLruCache) result;
			if (cache != null) {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								webView.loadUrl(fileUrlPrefix + cache.getHTMLFilePath(fileName));
								countDownTimer = new CountDownTimer(timeoutMs, 1000 * 10) {

									public void onTick(long millisUntilFinished) {

									}

									public void onFinish() {
										if (VmaxSdk.webView != null)
											VmaxSdk.webView.removeJavascriptInterface("telcoSubscriberId");
									}
								}.start();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Subscriber Id Bridge **/
	static final class SubscriberIdBridge {
		Context context;
		public SubscriberIdBridge(Context context, String uidKey, String subIdTimeKey, String keyMappingOld, String keyMappingNew, SharedPreferences prefs, String simidKey, String simidtimeKey) {
			this.uidKey = uidKey;
			this.subIdTimeKey = subIdTimeKey;
			this.keyMappingOld = keyMappingOld;
			this.keyMappingNew = keyMappingNew;
			this.prefs = prefs;
			this.simidKey = simidKey;
			this.simidtimeKey = simidtimeKey;
			this.context = context;
		}
		String uidKey, subIdTimeKey, keyMappingOld, keyMappingNew, simidKey, simidtimeKey;
		SharedPreferences prefs = null;

		/** The operator's script gives the subscriber id; it is kept with its time under the page's keys **/
		@JavascriptInterface
		public void setSubscriberId(String subscriberId) {
			// Both time keys get the same timestamp. Setting the mapping flags stops the next
			// restore from loading the page again. The commit is synchronous before the shared id
			// is updated. Methods marked @JavascriptInterface are called on a WebView background
			// thread, not the UI thread.
			long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit().putString(uidKey, subscriberId).putLong(subIdTimeKey, now)
					.putBoolean(keyMappingOld, true).putBoolean("newKeysMappingDone", true);
			if (simidKey != null) {
				editor.putString(simidKey, subscriberId).putLong(simidtimeKey, now);
			}
			if (keyMappingNew != null) {
				editor.putBoolean(keyMappingNew, true);
			}
			editor.commit();
			VmaxAdView.subscriber_Id = subscriberId;
		}
	}

	/**
	 * Creates a WebView, so it must run on the UI thread; calculateSubscriberId ensures this for
	 * its own calls. Each call replaces the static webView.
	 */
	@SuppressLint("JavascriptInterface")
	static private void loadSubscriberWebView(Context con, String key, String subIdTimeKey, String simSubscriberIdKey, String simSubscriberIdTimeKey, SharedPreferences prefs, String keyMappingOld, String keyMappingNew) {
		webView = new WebView(con);
		WebSettings settings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			settings.setAllowUniversalAccessFromFileURLs(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Cancelling the timer on a load error also means its onFinish never runs, so the
				// bridge stays attached to the view.
				if (countDownTimer != null)
					countDownTimer.cancel();
			}

		});
		settings.setJavaScriptEnabled(true);

		// The bridge is registered before the loader runs, so it is already present when the page
		// script executes.
		webView.addJavascriptInterface(new SubscriberIdBridge(con, key, subIdTimeKey, keyMappingOld, keyMappingNew, prefs, simSubscriberIdKey, simSubscriberIdTimeKey), "telcoSubscriberId");
		new SubscriberIdLoader(con, webView).execute();
	}

	/**
	 * Expects an Activity as the context. On the first run, the flag is cleared before the
	 * broadcast so this branch happens once per install; the broadcast carries the app's package
	 * name, includes stopped packages, and restore follows 5 seconds later. On later runs, restore
	 * is posted straight to the UI thread.
	 */
	public static void calculateSubscriberId(final Context con) {
			try{
				SharedPreferences sharedPreferences= con.getSharedPreferences("firstTimeCheckPref",Context.MODE_PRIVATE);
				boolean isFirstTimeInstallCase = sharedPreferences.getBoolean("isFirstTimeInstallCase", true);
				if(isFirstTimeInstallCase){
					// update shared preference
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("isFirstTimeInstallCase", false);
					edit.commit();

					// fire broadcast intent, then restore the subscriber id after 5 seconds.
					final String cr_action = "com.dorvero.ads.package_added";
					final Intent intent = new Intent();
					PackageManager localPackageManager = con.getPackageManager();
					PackageInfo localPackageInfo = null;
					try {
						localPackageInfo = localPackageManager.getPackageInfo(con.getPackageName(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.setAction(cr_action);
					intent.putExtra("requesterPackageName", localPackageInfo.packageName);
					intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					((Activity)con).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The request code and FLAG_UPDATE_CURRENT make repeated calls
								// reuse one PendingIntent and replace its extras.
								int requestCode = 5003;
								final PendingIntent local = PendingIntent.getBroadcast(con, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
								local.send(requestCode, new PendingIntent.OnFinished() {
									@Override
									public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {

									}
								}, null);
								// The Handler binds to the UI thread's Looper, so the delayed
								// restore also runs there.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										restoreSubscriberId(con);
									}
								}, 5000);
							}catch(Exception e){
							}
						}
					});


				}else{
					((Activity)con).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							restoreSubscriberId(con);
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized VmaxSdk getInstance() {
		if (instance == null) {
			instance = new VmaxSdk();
		}
		return instance;
	}

	public static String getSDKVersion() {
		return "A-AN-3.8.11";
	}

	public static void setLogLevel(int level) {
		VmaxSdk.logLevel = level;
	}

	public static enum ServerEnvironment {
		PRODUCTION("https://cdn.adnetwork.example/j/ap/"), SIT("https://cdn.adnetwork.example/j/ap/sit/"), REPLICA("https://cdn.adnetwork.example/j/ap/replica/"), DISABLE("None");
		
		private String baseUrl;

		private ServerEnvironment(String baseUrl) {
			this.baseUrl = baseUrl;
		}
	}

	public static final class LogLevel {
		public static final int LOG_LEVEL_BASIC = 1;
		public static final int LOG_LEVEL_VERBOSE = 2;

		private static final int[] levelValues = { LOG_LEVEL_BASIC, LOG_LEVEL_VERBOSE };

		protected LogLevel() {
		}
	}

	/**
	 * Returns log Level<br>
	 * levels : LOG_LEVEL_BASIC,LOG_LEVEL_VERBOSE
	 */
	public int getLogLevel() {
		return logLevel;
	}

	/* ****** setters ***** */
	@Override
	public void setUserEmail(String email) {
		// The stored value is whatever Utility.emailValidation returns for the input.
		this.userEmail = Utility.emailValidation(email);
	}

	public String getUserEmail() {
		return userEmail;
	}

	@Override
	public void setUserCity(String city) {
		this.userCity = city;
	}

	public String getUserCity() {
		return userCity;
	}

	@Override
	public void setUserAge(UserAge age) {
		this.userAge = age;
	}

	public UserAge getUserAge() {
		return userAge;
	}

	@Override
	public void setUserGender(Gender gender) {
		this.gender = gender;
	}

	public Gender getUserGender() {
		return gender;
	}

	@Override
	public void setCustomData(Map<String, String> customData) {
		// Stores the caller's map reference as given.
		this.globalCustomData = customData;
	}

	/**
	 * Reflects the last loadStartAfterCount or decrementStartAfterCount call.
	 */
	final boolean isStartAllowed() {
		return startAllowed;
	}

	/**
	 * Only reads the count. A stored count above zero blocks the start, and a missing key leaves
	 * startAllowed unchanged. An error allows the start.
	 */
	final void loadStartAfterCount(Context context) {
		try {
			SharedPreferences countPref;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countPref = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_MULTI_PROCESS);
			else
				countPref = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_PRIVATE);

			if (countPref.contains("startAfterCount_start")) {
				int count = countPref.getInt("startAfterCount_start", defaultStartAfterCount);
				if (count > 0)
					startAllowed = false;
				else
					startAllowed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			startAllowed = true;
		}
	}

	/**
	 * Each call while the count is above zero lowers it by one and blocks. For example, a stored 2
	 * becomes 1 (blocked), then 0 (blocked), and the third call sees 0 and allows the start. A
	 * null context or a missing key changes nothing.
	 */
	final void decrementStartAfterCount(Context context) {
		try {
			if (context != null) {
				SharedPreferences countPref;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countPref = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_MULTI_PROCESS);
				else
					countPref = context.getSharedPreferences("vmax_startAfterCount", Context.MODE_PRIVATE);

				if (countPref.contains("startAfterCount_start")) {
					int count = countPref.getInt("startAfterCount_start", defaultStartAfterCount);

					if (count > 0) {
						countPref.edit().putInt("startAfterCount_start", --count).commit();
						startAllowed = false;
					} else {
						startAllowed = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			startAllowed = true;
		}
	}

	/**
	 * Uses simOperatorCode against the configured list when it is present; otherwise it applies
	 * and stores !blockByDefault. Exceptions are swallowed without changing the fallback.
	 */
	final void applySimCountry(Context context) {
		try {
			if (simOperatorCode != null && !simOperatorCode.trim().equals("")) {
				applyCountryBlock(context, this.blockCountries, this.countryAttributes, this.blockByDefault, simOperatorCode);
			} else {
				adShownBasedOnCountry = !blockByDefault;
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
				else
					countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

				countryPrefs.edit().putBoolean(countryPrefKey, adShownBasedOnCountry).commit();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true when no decision is stored or reading it fails.
	 */
	final boolean loadCountryAdShown(Context context) {
		boolean loadadShown = true;
		/** loading country shown flag **/
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_MULTI_PROCESS);
			else
				countryPrefs = context.getSharedPreferences("vmax_Country", Context.MODE_PRIVATE);

			if (countryPrefs.contains(countryPrefKey)) {
				loadadShown = countryPrefs.getBoolean(countryPrefKey, adShownBasedOnCountry);
			}
		} catch (Exception e) {
		}
		return loadadShown;
	}

	/**
	 * Only the first call in a process records the uid and starts rewarded interstitials; later
	 * calls just log.
	 */
	public void initWithRewardedInterstitial(Context context, String uid) {
		if (!initialized) {
			initialized = true;
			VmaxAdView.rewardedInterstitialUid = uid;
			VmaxAdView.initRewardedInterstitial(context, uid);
		} else {
			Utility.showDebugLog("vmax", "VMAX SDK already initialized");
		}
	}

	/**
	 * Writes "blockAdKey" to "vmax_BlockAd"; failures are ignored.
	 */
	public void setBlockAd(boolean val, Context context) {
		try {
			SharedPreferences countPref;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				countPref = context.getSharedPreferences("vmax_BlockAd", Context.MODE_MULTI_PROCESS);
			else
				countPref = context.getSharedPreferences("vmax_BlockAd", Context.MODE_PRIVATE);

			countPref.edit().putBoolean("blockAdKey", val).commit();
		} catch (Exception e) {
		}
	}

	/* Call backs */
	public void notifyVmaxAdRewardListeners(long loadFactor) {
		// Calls each registered listener in list order with the same loadFactor.
		for (VmaxAdReward vmaxAdReward : VmaxAdView.rewardListeners) {
			vmaxAdReward.onAdReward(loadFactor);

		}
	}

	/**
	 * Creates the shared list on first use. Null and already registered listeners (by equals) are
	 * rejected, and true is returned only when a listener was added.
	 */
	public boolean registerVmaxAdRewardListener(VmaxAdReward vmaxAdReward) {
		if (VmaxAdView.rewardListeners == null) {
			VmaxAdView.rewardListeners = new ArrayList<VmaxAdReward>();
		}
		if (null != vmaxAdReward && !VmaxAdView.rewardListeners.contains(vmaxAdReward)) {
			VmaxAdView.rewardListeners.add(vmaxAdReward);
			return true;
		}
		return false;
	}

	public boolean unregisterVmaxAdRewardListener(VmaxAdReward vmaxAdReward) {
		if (VmaxAdView.rewardListeners != null) {
			// Returns false when the listener was not in the list.
			return VmaxAdView.rewardListeners.remove(vmaxAdReward);
		}
		return false;
	}
	
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	
	public String getLoginId() {
		return this.loginId;
	}

	public void setUserDidIAP(Boolean userDidIAP) {
		try {
			// String.valueOf on a Boolean gives "true" or "false", or "null" when the argument is
			// null.
			this.userDidIAP = String.valueOf(userDidIAP);
		} catch (Exception e) {

		}
    }
	
    public String getUserDidIAP() {
		return userDidIAP;
	}

	public void setUserDidIncent(Boolean userDidIncent) {
		try {
			this.userDidIncent = String.valueOf(userDidIncent);
		} catch (Exception e) {
		
		}
	}

	public String getUserDidIncent() {
		return this.userDidIncent;
	}
	/* Enums */
	public static enum Gender {
		/**
		 * getGender returns the one-letter code given to each constant.
		 */
		GENDER_MALE("M"), GENDER_FEMALE("F");

		private String gender;

		private Gender(String gender) {
			this.gender = gender;
		}

		public final String getGender() {
			return this.gender;
		}
	}

	public static enum UserAge {
		/**
		 * Each age range carries a fixed code, from AG1 for 18 to 24 through AG6 for above 65,
		 * returned by getAge.
		 */
		AGE_18to24("AG1"), AGE_25to34("AG2"), AGE_35to44("AG3"), AGE_45to54("AG4"), AGE_55to64("AG5"), AGE_ABOVE65("AG6");
		private String age;

		private UserAge(String age) {
			this.age = age;
		}

		public final String getAge() {
			return this.age;
		}
	}
}
