package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX revenue listener (the real SDK is not served here): called once
 * for each ad shown.
 */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
