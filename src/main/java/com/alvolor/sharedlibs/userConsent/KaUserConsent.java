package com.alvolor.sharedlibs.userConsent;

/**
 * A provider (analytics network) that is told whether the user consents to data collection.
 * KaUserConsentManager pushes the consent to every registered provider.
 */
public interface KaUserConsent {
    void updateUserDidProvideConsent(boolean consent);
}
