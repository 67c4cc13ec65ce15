package com.applovin.mediation;

/**
 * Stand-in for one AppLovin MAX ad impression (the real SDK is not served here).
 */
public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();
}
