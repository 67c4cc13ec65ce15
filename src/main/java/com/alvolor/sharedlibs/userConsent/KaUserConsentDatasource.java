package com.alvolor.sharedlibs.userConsent;

/**
 * Answers whether the user currently consents to data collection.
 */
public interface KaUserConsentDatasource {
    boolean hasConsent();
}
