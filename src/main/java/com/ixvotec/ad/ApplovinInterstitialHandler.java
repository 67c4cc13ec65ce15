package com.ixvotec.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;

import java.util.concurrent.TimeUnit;

/**
 * Drives one MAX interstitial ad unit the way ApplovinRewardedHandler drives a rewarded one: it
 * loads the ad, shows it, retries failed loads with backoff, and holds back loads while the
 * activity is paused. The game hears onInterstitialOver when the ad closes or fails to show.
 */
public class ApplovinInterstitialHandler implements MaxAdListener, Application.ActivityLifecycleCallbacks {
    private MaxInterstitialAd interstitialAd;

    /**
     * Counts consecutive load failures and sets the backoff delay; onAdLoaded resets it to 0.
     */
    private int retryAttempt = 0;

    private boolean isPlayingAd = false;
    private boolean isRequesting = false;

    /**
     * canRequest gates loadAd. It is false while a load is in flight or while the activity is
     * paused.
     */
    private boolean canRequest = true;

    void createInterstitialAd(ApplovinManager manager, String interstitialAdUnit) {

        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd( interstitialAdUnit, AppActivity.getActivityRef() );
        }
        interstitialAd.setListener( this );

        interstitialAd.setRevenueListener( manager );

        requestAd();
    }

    public boolean hasInterstitial(){
        return interstitialAd.isReady();
    }

    /**
     * If the ad is not ready, nothing is shown and no callback fires.
     */
    public void showInterstitial(String interstitialSource){
        if ( interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    public boolean isPlayingAd() {
        return isPlayingAd;
    }

    /*--------------------------- private ad operating-----------------------------*/

    private void requestAd(){

        // A request blocked while paused stays pending, and onActivityResumed issues it again.
        isRequesting = true;

        if(!canRequest)
            return;

        canRequest = false;

        interstitialAd.loadAd();
    }

    /*----------------------------- ad listening----------------------------------*/
    @Override
    public void onAdLoaded(MaxAd ad) {
        retryAttempt = 0;

        canRequest=true;
        isRequesting=false;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        isPlayingAd = true;
    }

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        isPlayingAd = false;

        NativeUtil.onInterstitialOver();

        // Starts loading the next ad as soon as the current one closes.
        requestAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        retryAttempt++;

        canRequest = true;
        isRequesting = false;

        // exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        // The game still hears that the interstitial is over, then a new load starts.
        NativeUtil.onInterstitialOver();

        requestAd();
    }

    /*---------------------------- lifecycle ----------------------------------*/
    @Override
    public void onActivityResumed(final Activity activity) {
        // Allows loads again and reissues a request that was still pending.
        canRequest = true;

        if (isRequesting)
            requestAd();
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        canRequest = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivityStarted(final Activity activity) {}
    @Override
    public void onActivityStopped(final Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}
    @Override
    public void onActivityDestroyed(final Activity activity) {}
}
