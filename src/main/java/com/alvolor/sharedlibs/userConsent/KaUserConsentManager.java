/*
 * A process-wide singleton that decides whether the user consents to data use and pushes that one
 * boolean to every registered consent provider. Consent is false when the permanent opt-out flag
 * is stored in UserDefaults, otherwise mDefaultEUConsent (true until changed).
 * updateUserProvidedConsent pushes the value only after updateAcceptedCountryCodes has filled the
 * country list, and only when the location code is in that list, is the US, the list holds "all",
 * or the user opted out. setToDefault and permanentlyOptOutUser push to providers unconditionally
 * and persist the opt-out flag, so providers must be added before these calls to receive them.
 */
package com.alvolor.sharedlibs.userConsent;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.KaLocationManager;

import java.util.ArrayList;
import java.util.Arrays;

public class KaUserConsentManager implements KaUserConsentDatasource{
    private static KaUserConsentManager sharedInstance;

    public static final String USER_PERMANENTLY_OPTED_OUT = "userPermanentOptedOut";

    private boolean mDefaultEUConsent = true;

    private ArrayList<String> acceptedCountryCodes;
    private ArrayList<KaUserConsent> providers;

    /**
     * Created on the first call; the constructor is private, so every static method and hasConsent
     * work on this one object.
     */
    public static KaUserConsentManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaUserConsentManager();
        }

        return sharedInstance;
    }

    private KaUserConsentManager() {
        acceptedCountryCodes = new ArrayList<String>();
        providers = new ArrayList<KaUserConsent>();
    }

    public void setDefaultEUConsent(boolean defaultEUConsent) {
        this.mDefaultEUConsent = defaultEUConsent;
    }

    public static void updateAcceptedCountryCodes(String listOfGEOs) {
        // Replaces the whole list by splitting on commas without trimming, so "fr,de" gives
        // ["fr","de"] while "fr, de" gives ["fr"," de"], and the second entry never matches a
        // code.
        getSharedInstance().acceptedCountryCodes = new ArrayList<String>(Arrays.asList(listOfGEOs.split(",")));
    }

    public static void updateUserProvidedConsent() {
        KaUserConsentManager sdk = getSharedInstance();

        // The non-empty check makes this a no-op until updateAcceptedCountryCodes has been called.
        if (sdk.acceptedCountryCodes != null && sdk.acceptedCountryCodes.size() > 0 && sdk.shouldUpdateUserConsentSettings()) {
            sdk.updateProviderConsentSettings(sdk.getUserConsent());
        }
    }

    public boolean getUserConsent() {
        boolean usePermanentOptedVar = UserDefaults.getBoolean(USER_PERMANENTLY_OPTED_OUT, false);

        if (usePermanentOptedVar) {
            return false;
        }

        return mDefaultEUConsent;
    }

    public static boolean isUserAffectedByGDPR() {
        KaUserConsentManager sdk = getSharedInstance();
        // Matches only entries stored fully lowercase or fully uppercase, so "fr" or "FR" match a
        // code of "Fr", but a mixed-case entry never does.
        return sdk.acceptedCountryCodes.contains(KaLocationManager.getCountryCode().toLowerCase()) ||
                sdk.acceptedCountryCodes.contains(KaLocationManager.getCountryCode().toUpperCase());
    }

    public static boolean isUserAffectedByCCPA() {

        // KaLocationManager.getCountryCode returns "US" when no code is known yet, so this is also
        // true before any location is resolved.
        if (KaLocationManager.getCountryCode().equalsIgnoreCase("US")) {
            return true;
        }

        return false;
    }

    public static void setToDefault() {
        KaUserConsentManager sdk = getSharedInstance();
        // The stored flag is the inverse of the default, so a default of false marks the user as
        // permanently opted out and a default of true clears the flag.
        sdk.updateProviderConsentSettings(sdk.mDefaultEUConsent);

        UserDefaults.putBoolean(USER_PERMANENTLY_OPTED_OUT, !sdk.mDefaultEUConsent);
        UserDefaults.synchronize();
    }

    public static void permanentlyOptOutUser() {
        getSharedInstance().updateProviderConsentSettings(false);
        UserDefaults.putBoolean(USER_PERMANENTLY_OPTED_OUT, true);
        UserDefaults.synchronize();
    }

    public static void addGDPRCompliantProvider(KaUserConsent gdprConsent) {
        KaUserConsentManager sdk = getSharedInstance();
        // Providers are deduplicated by runtime class, so a second instance of an already
        // registered class is ignored even if it is a different object.
        if (!sdk.checkIfArrayContainsProvider(sdk.providers, gdprConsent)) {
            sdk.providers.add(gdprConsent);
        }

    }

    private void updateProviderConsentSettings(boolean option) {
        for (KaUserConsent provider : this.providers) {
            provider.updateUserDidProvideConsent(option);
        }
    }

    private boolean shouldUpdateUserConsentSettings() {
        boolean usePermanentOptedVar = UserDefaults.getBoolean(USER_PERMANENTLY_OPTED_OUT);

        // An opted-out user still passes this check, so providers get the update, which
        // getUserConsent makes false.
        return isUserAffectedByGDPR() ||
                isUserAffectedByCCPA() ||
                acceptedCountryCodes.contains("all") ||
                usePermanentOptedVar;
    }

    private boolean checkIfArrayContainsProvider(ArrayList<KaUserConsent> list, KaUserConsent provider) {
        for (KaUserConsent prov : list) {
            if (prov.getClass().equals(provider.getClass())) {
                return true;
            }
        }

        return false;
    }
    @Override
    public boolean hasConsent(){
        return getSharedInstance().getUserConsent();
    }
}
