package com.alvolor.helpers;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.alvolor.sharedlibs.utils.Log;

/**
 * GoogleCMPManager wraps the consent service (Google UMP): it requests the user's consent
 * information, shows the consent form or the privacy options form in the game activity, and
 * answers the game's consent questions from that state. Until InitConsent has run, nothing is
 * requested or shown and every question answers false.
 */
public class GoogleCMPManager {
    private static final String TAG = "CMPDEBUG";

    private static GoogleCMPManager s_Instance;

    private volatile ConsentInformation consentInformation = null;
    private volatile boolean isConsentInfoUpdated = false;
    private String countryCode = "";

    public static synchronized GoogleCMPManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new GoogleCMPManager();
        }
        return s_Instance;
    }

    public void InitConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(GameApp.mContext);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Asks the consent service for the user's consent information. With showImmediately, the
     * consent form follows as soon as the answer arrives, if it is required.
     */
    public void getConsent(final boolean showImmediately) {
        Activity activity = AppActivity.getActivityRef();
        if (consentInformation == null || activity == null)
            return;

        Log.d(TAG, String.format("request consent info, country code: %s", countryCode));
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        isConsentInfoUpdated = true;
                        if (showImmediately) {
                            showCMPPopup(false);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.d(TAG, "consent info update failed: " + formError.getMessage());
                    }
                });
    }

    /**
     * Shows the consent form if it is required; with force, the privacy options form instead, so
     * an earlier answer can be changed.
     */
    public void showCMPPopup(boolean force) {
        Activity activity = AppActivity.getActivityRef();
        if (consentInformation == null || activity == null)
            return;

        ConsentForm.OnConsentFormDismissedListener listener = new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                if (formError != null) {
                    Log.d(TAG, "consent form: " + formError.getMessage());
                }
            }
        };
        if (force) {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
        } else {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
        }
    }

    public boolean getIsCMPPopupRequiredToShow() {
        return consentInformation != null
                && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    public boolean getIsConsentInfoUpdated() {
        return isConsentInfoUpdated;
    }

    public boolean ShouldShowUMPPrivacyInSetting() {
        return consentInformation != null
                && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
