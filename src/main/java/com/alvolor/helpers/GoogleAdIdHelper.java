/*
 * Fetches the advertising ID on a new background thread and keeps it in a static field that
 * getAdvertisingId reads. The getter returns null until the fetch finishes, and also when the
 * fetch fails.
 */
package com.alvolor.helpers;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.alvolor.sharedlibs.utils.Log;

import java.io.IOException;

/**
 * GoogleAdIdHelper is for initializing google ad id.
 */
public class GoogleAdIdHelper {
    private static String sAdvertisingId = null;
    public static void setAdvertisingId(final Context context) {
        // The lookup blocks on Google Play services and must not be called on the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.printStackTrace(e);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.printStackTrace(e);
                } catch (IOException e) {
                    Log.printStackTrace(e);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                try {
                    // When the lookup above failed, adInfo is still null. The resulting
                    // NullPointerException is caught, and the ID stays null.
                    advertisingId = adInfo.getId();
                } catch (NullPointerException e) {
                    Log.printStackTrace(e);
                }
                // Each call overwrites the stored ID, so a later failed call clears an earlier
                // value.
                sAdvertisingId = advertisingId;
            }
        });
        thread.start();
    }

    public static String getAdvertisingId(){
        return sAdvertisingId;
    }
}
