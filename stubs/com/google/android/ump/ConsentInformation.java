package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the User Messaging Platform's consent information (Google's consent SDK is not
 * served here). It fetches nothing and treats every user as one whose consent is asked for: after
 * an update, consent is REQUIRED until the user has answered the consent form once (the answer is
 * kept in this app's SharedPreferences), then OBTAINED, and the privacy options form is REQUIRED
 * so that answer can be changed. An update reports back later on the main looper and fails when
 * there is no network connection.
 */
public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String PREFS_NAME = "ump_consent";
    private static final String KEY_ANSWERED = "answered";
    private static final String KEY_CONSENTED = "consented";

    private final SharedPreferences mPrefs;
    private volatile int mConsentStatus = ConsentStatus.UNKNOWN;
    private volatile PrivacyOptionsRequirementStatus mPrivacyOptionsStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(final Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    failureListener.onConsentInfoUpdateFailure(new FormError("No network connection"));
                    return;
                }
                mConsentStatus = mPrefs.getBoolean(KEY_ANSWERED, false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
                mPrivacyOptionsStatus = PrivacyOptionsRequirementStatus.REQUIRED;
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return mConsentStatus;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return mPrivacyOptionsStatus;
    }

    /**
     * Keeps the user's answer from a form.
     */
    void keepAnswer(boolean consented) {
        mPrefs.edit().putBoolean(KEY_ANSWERED, true).putBoolean(KEY_CONSENTED, consented).apply();
        mConsentStatus = ConsentStatus.OBTAINED;
    }
}
