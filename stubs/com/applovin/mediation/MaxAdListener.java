package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX full-screen ad listener (the real SDK is not served here); its
 * methods are called on the main looper.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
