package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an AppLovin MAX rewarded ad (the real SDK is not served here): one per ad unit.
 * It loads and shows as FullscreenAd says; a shown ad plays to its end, so the user is rewarded
 * before it is hidden.
 */
public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<String, MaxRewardedAd>();

    private static final MaxReward REWARD = new MaxReward() {
    };

    private MaxRewardedAdListener mRewardedListener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    /**
     * The same ad unit gives the same ad, which from then on shows in the given activity.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            sInstances.put(adUnitId, ad);
        }
        ad.mActivity = activity;
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mRewardedListener = listener;
        setAdListener(listener);
    }

    @Override
    void onWatched(MaxAd ad) {
        mRewardedListener.onRewardedVideoStarted(ad);
        mRewardedListener.onRewardedVideoCompleted(ad);
        mRewardedListener.onUserRewarded(ad, REWARD);
    }
}
