package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy settings (the real SDK is not served here): it keeps the
 * consent and do-not-sell choices the app sets for this process.
 */
public class AppLovinPrivacySettings {
    private static volatile boolean sHasUserConsent = false;
    private static volatile boolean sDoNotSell = false;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }
}
