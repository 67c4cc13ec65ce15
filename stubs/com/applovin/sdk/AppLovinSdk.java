package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for the AppLovin MAX SDK entry point (the real SDK is not served here). Initialising
 * fetches nothing: the SDK reports back later on the main looper with a configuration whose
 * country is the device locale's.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk sInstance;

    private String mMediationProvider;
    private volatile boolean mInitialized = false;

    /**
     * One SDK per process, whatever the context.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(Locale.getDefault().getCountry());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.mInitialized = true;
                listener.onSdkInitialized(configuration);
            }
        });
    }

    /**
     * There is no debugger screen here: the SDK state goes to the log.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "Mediation debugger: provider=" + mMediationProvider + ", initialized=" + mInitialized);
    }
}
