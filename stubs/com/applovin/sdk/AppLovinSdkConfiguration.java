package com.applovin.sdk;

/**
 * Stand-in for the configuration the AppLovin MAX SDK hands over once initialised (the real SDK
 * is not served here): it carries the device's country code.
 */
public class AppLovinSdkConfiguration {
    private final String mCountryCode;

    AppLovinSdkConfiguration(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
