package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX rewarded ad listener (the real SDK is not served here): the
 * full-screen callbacks plus the video and reward ones.
 */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
