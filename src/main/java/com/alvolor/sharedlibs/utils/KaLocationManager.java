/*
 * Resolves the device's country code and keeps it in private shared preferences together with a
 * saved date and a static flag. The constructor trusts a cached code younger than
 * mCountryCacheDays; otherwise, or when the date is missing or unparsable, it asks the server
 * through requestCountryCode. With no cached code at all it starts from the SIM country, or "US"
 * if that lookup throws. A successful server answer updates the code, the stored date and, the
 * first time only, the static flag, then notifies the listeners. The static getters read the most
 * recently constructed instance.
 */
package com.alvolor.sharedlibs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.kaServerUtils.KaServerUtils;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KaLocationManager {

    private static KaLocationManager mInstance;
    /**
     * The server's refreshDate is stored as-is and parsed with this pattern on the next
     * construction; a value in any other form fails to parse there and triggers a new request.
     */
    private static final SimpleDateFormat DATE_SAVING_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DATE_HASH_FORMAT = new SimpleDateFormat("y-M-d");
    private static String LOCATION_DATE_SAVED = "locationDateSaved";
    private static String LOCATION_COUNTRY_CODE = "locationCountryCode";
    private static String LOCATION_STATIC_FLAG = "staticFlag";
    private static String LOCATION_HASH = "locationHash";
    public static final String LOCATION_UPDATED = "locationUpdated";

    /**
     * Passed unchanged as the request address to KaHttpRequestLoopJ.get in requestCountryCode.
     */
    private final static String COUNTRY_URL = "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
            "                                                                     NjI5ODM3NTEyRUY1NkFBQ0MxQTlEREIyNTVENzJCNUE1MEE3QUEwN0IyN0E4QUU4NUMwQUI5NjI1\n" +
            "                                                                     Q0ExRjBGMDBFRDE1NkY0MTAyQkY4RkE1OENFMkZCQTE2Mzc0RkVGMjIwQkE4Nw==";


    /**
     * Static, so it is shared across instances. It is false from the start of each request until a
     * valid answer arrives.
     */
    private static boolean hasCachedCountryCode = false;

    private ArrayList<LocationManagerListener> listeners = new ArrayList<>();
    private SharedPreferences mPreferences;
    private String mPublicKey = "";
    private String mPrivateKey = "";
    /**
     * Read only by the cache-age check in the constructor, so setCountryCacheDays affects only
     * that check.
     */
    private int mCountryCacheDays = 30;
    private String mCountryCode = null;
    private String mStaticFlag = null;
    private String mIpAddress;


    public KaLocationManager(Context context, String publicKey, String privateKey) {
        // Each new instance replaces the one used by getCountryCode, getStaticFlag and the list
        // checks.
        mInstance = this;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
        mPreferences = context.getSharedPreferences("KaLocationManager_pref", Context.MODE_PRIVATE);
        String date = mPreferences.getString(LOCATION_DATE_SAVED, null);
        String country = mPreferences.getString(LOCATION_COUNTRY_CODE, null);
        mStaticFlag = mPreferences.getString(LOCATION_STATIC_FLAG, null);

        if (country != null && !country.equals("")) {
            if (date != null && !date.equals("")) {
                Date serverDate = null;
                try {
                    // On failure mCountryCode stays null, so getCountryCode returns "US" until the
                    // new request answers.
                    serverDate = DATE_SAVING_FORMAT.parse(date);
                } catch (Exception e) {
                    Log.e("Location", e.getMessage());
                    requestCountryCode();
                    return;
                }
                Date today = new Date();
                mCountryCode = country;
                hasCachedCountryCode = true;
                // TimeUnit conversion truncates, so a difference of 2,591,999,999 ms counts as 29
                // days and, with the default of 30, keeps the cache. The cached code stays in use
                // while any refresh is pending.
                long days = daysBetweenDate(serverDate, today);
                if (days >= mCountryCacheDays) {
                    requestCountryCode();
                }

                Log.e("Location", "HasCachedCountryCode :" + hasCachedCountryCode);
            } else {
                // Here a cached country exists but is not loaded into mCountryCode, so
                // getCountryCode answers "US" until the server replies.
                requestCountryCode();
            }


        } else {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                // The SIM value may be empty, in which case getCountryCode falls back to "US"
                // until the server answers.
                mCountryCode = telephonyManager.getSimCountryIso();
            } catch (Exception e) {
                // Covers lookups that throw, such as a missing telephony service.
                mCountryCode = "US";
            }


            requestCountryCode();
        }
    }

    /**
     * Add LocationManagerListener to the currently listening objects
     */
    public void addListener(LocationManagerListener listener) {
        // Uses equals, so adding the same listener twice keeps a single entry and a single
        // notification.
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Remove LocationManagerListener from the currently listening objects
     */
    public void removeListener(LocationManagerListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Returns whether we already have a cached country code
     */
    public static boolean hasCachedCountryCode() {
        return hasCachedCountryCode;
    }

    /**
     * Set the countryCacheDays number, needed for checking when a country code is valid
     */
    public void setCountryCacheDays(int days) {
        mCountryCacheDays = days;
    }

    /**
     * Returned current country code
     *
     * @return String
     */
    public static String getCountryCode() {

        // Falls back to "US" when no instance exists or the code is null or empty.
        if (mInstance != null && mInstance.mCountryCode != null && !mInstance.mCountryCode.equals("")) {
            return mInstance.mCountryCode;
        } else {
            return "US";
        }
    }

    /**
     * Returned static flag that is not meant to be changed
     *
     * @return String
     */
    public static String getStaticFlag() {
        // The static flag is the first code ever received from the server. It is persisted and
        // never replaced once set.
        return mInstance.mStaticFlag;
    }

    private static boolean isCountryIncludedInList(String countryCode, List<String> list) {
        for (String country : list) {
            // Case-insensitive, so "us" matches "US".
            if (country.equalsIgnoreCase(countryCode))
                return true;
        }
        return false;
    }

    /**
     * Returned if the static country code is included in a given list of country codes
     *
     * @param list list of string country codes
     */
    public static boolean isStaticCountryIncludedInLIst(List<String> list) {
        // Returns false until a server answer has set the static flag on this or an earlier run.
        if (getStaticFlag() == null) return false;
        return isCountryIncludedInList(getStaticFlag(), list);
    }

    /**
     * Returned if the country code is included in a given list of country codes
     *
     * @param list list of string country codes
     */
    public static boolean isCurrentCountryIncludedInList(List<String> list) {
        return isCountryIncludedInList(getCountryCode(), list);
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. IPv6 results lose their zone suffix and are uppercased, so "fe80::1%wlan0" becomes
     * "FE80::1". The result is "" when nothing matches or enumeration throws.
     */
    private static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Only IPv6 text forms contain a colon, which separates the two families.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }

    private static long daysBetweenDate(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();
        // The conversion truncates toward zero, and a saved date in the future gives zero or a
        // negative count, so no refresh happens.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }


    /**
     * Request a new country code
     */
    public void requestCountryCode() {
        // Cleared immediately, so hasCachedCountryCode reports false during the request even while
        // a cached code is still being returned.
        hasCachedCountryCode = false;
        mIpAddress = getIPAddress(true);

        if (mIpAddress == null) {
            mIpAddress = "0.0.0.0";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("appName", EagerPlayerSettings.getAppName());
        params.put("ipAddress", mIpAddress);
        params.put("timestamp", "" + new Date().getTime());
        // The hash is computed before "hash" is added, so it covers only the three fields above.
        // It is also persisted under LOCATION_HASH.
        String hash = KaServerUtils.generateHash(params, "ipAddress");
        mPreferences.edit().putString(LOCATION_HASH, hash).apply();
        params.put("hash", hash);


        KaHttpRequestLoopJ.get(COUNTRY_URL, true, params, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {
            @Override
            public void onHttpRequestComplete(boolean isSuccess, int statusCode, String responseString, Object userData) {
                // A non-200 status or an empty body leaves the code, preferences and listeners
                // untouched.
                if (statusCode == HttpURLConnection.HTTP_OK && responseString != null) {
                    JSONObject object = new JSONObject();
                    JSONObject resultObject = null;
                    String dateString = "";
                    // A parse error, such as a missing result or countryCode, changes nothing,
                    // like a non-200 answer.
                    String countryCode = "";
                    try {
                        object = new JSONObject(responseString);
                        resultObject = object.getJSONObject("result");
                        countryCode = resultObject.getString("countryCode");
                        // refreshDate is optional. When it is absent, "" is stored as the date, so
                        // the next construction finds no date and requests again.
                        if(resultObject.has("refreshDate")) {
                            dateString = resultObject.getString("refreshDate");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    mCountryCode = countryCode;
                    // Set only once; later answers change mCountryCode but not the static flag.
                    if (mStaticFlag == null) {
                        mStaticFlag = mCountryCode;
                    }
                    mPreferences.edit().putString(LOCATION_STATIC_FLAG, mStaticFlag).apply();
                    mPreferences.edit().putString(LOCATION_COUNTRY_CODE, mCountryCode).apply();
                    mPreferences.edit().putString(LOCATION_DATE_SAVED, dateString).apply();

                    hasCachedCountryCode = true;
                    // Listeners are called in the order they were added, only after the new values
                    // are saved.
                    Iterator<LocationManagerListener> it = listeners.iterator();
                    while (it.hasNext()) {
                        LocationManagerListener listener = it.next();
                        listener.onGetCountryCode(mCountryCode);
                    }

                }
            }
        });
    }

    /**
     * Receives the code from each successful server answer.
     */
    public interface LocationManagerListener {
        void onGetCountryCode(String countryCode);
    }
}
