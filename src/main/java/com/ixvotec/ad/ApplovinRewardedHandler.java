/*
 * Drives one rewarded ad unit: it loads the ad, retries failed loads after growing delays, loads
 * the next ad after each show, and stops new loads while the app's activities are paused.
 * createRewardedVideoAd must run before the other public methods, since they use the ad object it
 * creates. Three flags coordinate loading: isRequesting records that a load is wanted, isLoading
 * marks a load in flight, and canRequest gates the real loadAd call, so a blocked request is
 * replayed on resume. The SDK's onUserRewarded sets shouldReward, which reaches the game through
 * NativeUtil.onVideoOver when the ad closes or fails to show. Each show attempt, success and
 * failure is logged to Firebase and as a JSON event built by getPhoenixLogString.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsManager;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class ApplovinRewardedHandler implements  MaxRewardedAdListener, Application.ActivityLifecycleCallbacks {
    private MaxRewardedAd rewardedAd;

    /**
     * Counts load failures in a row and sets the retry delay; a successful load resets it to 0.
     */
    private int retryAttempt = 0;

    private boolean isPlayingAd = false;
    private boolean isRequesting = false;
    private boolean isLoading = false;

    /**
     * False while a load is in flight or while activities are paused; canLoadInBackground stays
     * false here, so pausing always blocks loads.
     */
    private boolean canRequest = true;
    private boolean canLoadInBackground = false;

    /**
     * Millisecond timestamps used to work out the fill and wait times in the logs.
     */
    private long AdStartRequestTime=0;
    private long AdFinishedLoadingTime=0;
    private long AdStartPlayingTime=0;

    /**
     * Counts closed ads and is logged as count.
     */
    private int SuccessfulCount=0;

    private String AdSource="";

    /**
     * Currency changes for the current show: a negative value is logged as spend, any other value
     * as gain.
     */
    private int coinChange=0;
    private int gemChange=0;
    private int ticketChange=0;

    /**
     * Cleared at each show and set only by onUserRewarded, so a closed ad pays out only if the SDK
     * granted the reward.
     */
    private boolean shouldReward=false;

    void createRewardedVideoAd(ApplovinManager manager,String rewardedAdUnit) {

        // The listener and revenue listener are attached before the first load, so that load's
        // callbacks reach this handler and the manager.
        rewardedAd = MaxRewardedAd.getInstance( rewardedAdUnit, AppActivity.getActivityRef() );
        rewardedAd.setListener( this );

        rewardedAd.setRevenueListener( manager );

        requestAd();

    }


    public boolean hasRewardedVideo(){
        return rewardedAd.isReady();
    }

    public void showRewardedVideo(String videoSource,int coinChange_,int gemChange_,int ticketChange_){
        // Does nothing when no ad is ready; source and currency changes are stored only for a show
        // that happens, so the logs describe this show.
        if ( rewardedAd.isReady()) {
            AdSource=videoSource;
            coinChange=coinChange_;
            gemChange=gemChange_;
            ticketChange=ticketChange_;

            shouldReward=false;

            rewardedAd.showAd();
        }
    }

    public boolean isPlayingAd() {
        return isPlayingAd;
    }

    /*--------------------------- private ad operating-----------------------------*/

    private void requestAd(){

        // The request is recorded and timed even when loading is blocked, so onActivityResumed can
        // replay it and the fill time counts from this call.
        isRequesting = true;

        AdStartRequestTime = System.currentTimeMillis();

        if(!canRequest)
            return;

        // Blocks further loads until this one succeeds or fails, so only one load is ever in
        // flight.
        canRequest = false;
        isLoading = true;

        rewardedAd.loadAd();
    }

    /*----------------------------- ad listening----------------------------------*/
    @Override
    public void onAdLoaded(MaxAd ad) {
        retryAttempt = 0;

        canRequest=true;
        isRequesting=false;
        isLoading=false;

        AdFinishedLoadingTime=System.currentTimeMillis();

        // The native ready callback is posted to the Cocos2d-x GL thread, where the game's native
        // code runs.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onAdsLoaded();
            }
        });
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        isPlayingAd = true;

        AdStartPlayingTime=System.currentTimeMillis();

        // The attempt event is built after AdStartPlayingTime is set, so its wait time is the gap
        // from load to display.
        String phoenixString = getPhoenixLogString(ad, NativeUtil.getPhoenixAttributesJsonString(), "attempt","");
        KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_Ad_RV_attempt", "");
        KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Ad_Video" ,phoenixString);
    }

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdHidden(MaxAd ad) {
        isPlayingAd = false;

        // The game learns whether to grant the reward only when the ad closes.
        NativeUtil.onVideoOver(shouldReward);

        NativeUtil.setAdCooldown();
        // Incremented before logging, so the success event's count includes this ad.
        SuccessfulCount++;

        String phoenixString = getPhoenixLogString(ad, NativeUtil.getPhoenixAttributesJsonString(), "success","");
        KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_Ad_RV_success", "");
        KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Ad_Video" ,phoenixString);

        // Starts loading the next ad as soon as this one closes.
        requestAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        // Delay example: the 1st failure waits 2 s, the 3rd waits 8 s, and the 6th and later wait
        // 64 s.
        retryAttempt++;

        canRequest = true;
        isRequesting = false;
        isLoading = false;

        // exponential backoff, capped at 64 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // If activities are paused when the retry fires, the request stays pending and
        // onActivityResumed replays it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        }, delayMillis );
    }


    @Override
    public void onAdDisplayFailed(MaxAd ad, final MaxError error) {

        // A failed show also ends the video for the game, with the current reward decision, and
        // starts a new load.
        NativeUtil.onVideoOver(shouldReward);

        requestAd();

        String phoenixString = getPhoenixLogString(ad, NativeUtil.getPhoenixAttributesJsonString(), "fail",error.getMessage());
        KaAnalyticsManager.sharedInstance().LogFirebaseEvent("LTV_Ad_RV_fail", "");
        KaAnalyticsManager.sharedInstance().LogPhoenixEvent("LTV_Ad_Video" ,phoenixString);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        shouldReward=true;
    }

    /*---------------------------- lifecycle ----------------------------------*/
    @Override
    public void onActivityResumed(final Activity activity) {
        // Allows loads again and reissues a request that was still pending. A load still in
        // flight is left to its callback, which allows loads again.
        if (isLoading)
            return;
        canRequest = true;

        if (isRequesting)
            requestAd();
    }

    @Override
    public void onActivityPaused(final Activity activtiy) {
        // Only blocks new loads; a load already in flight still ends through its callback.
        if (!canLoadInBackground) {
            canRequest = false;
        }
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

    //---- create analytics string
    private String getPhoenixLogString( final MaxAd ad, final String JsonString, final String stateString,String ErrorString) {

        // Attributes that don't parse leave the object empty, so the event still goes out.
        JSONObject StatsJson = new JSONObject();
        try {
            StatsJson = new JSONObject(JsonString);

            StatsJson.put("network", ad.getNetworkName());
            StatsJson.put("state", stateString);
            // Revenue is multiplied by 1000 and stored as a float.
            StatsJson.put("value", (float)(ad.getRevenue() * 1000));

            if (stateString=="fail")
                StatsJson.put("error_string", ErrorString);

            StatsJson.put("source",AdSource);
            StatsJson.put("count",SuccessfulCount);

            if (stateString=="success") {
                // Example: coinChange -50 gives coin_spend 50 and coin_gain 0, while 30 gives
                // coin_gain 30 and coin_spend 0; gems and tickets follow the same rule.
                int coin_spend = (coinChange < 0) ? -coinChange : 0;
                int coin_gain = (coinChange < 0) ? 0 : coinChange;
                StatsJson.put("coin_gain", coin_gain);
                StatsJson.put("coin_spend", coin_spend);
                int gem_spend = (gemChange < 0) ? -gemChange : 0;
                int gem_gain = (gemChange < 0) ? 0 : gemChange;
                StatsJson.put("gem_gain", gem_gain);
                StatsJson.put("gem_spend", gem_spend);
                int ticket_spend = (ticketChange < 0) ? -ticketChange : 0;
                int ticket_gain = (ticketChange < 0) ? 0 : ticketChange;
                StatsJson.put("ticket_gain", ticket_gain);
                StatsJson.put("ticket_spend", ticket_spend);
            }

            // Converted to seconds: a request at 1000 ms and a load at 3500 ms give 2.5.
            float request_fill_time = (AdFinishedLoadingTime-AdStartRequestTime)/1000f;
            float load_paly_wait_time = (AdStartPlayingTime-AdFinishedLoadingTime)/1000f;
            StatsJson.put("ad_fill_time",request_fill_time);
            StatsJson.put("ad_wait_time",load_paly_wait_time);
        }
        catch (Exception e){
            // Logs the failed input string with the exception; the event is still sent, with
            // whatever the object holds.
            KaErrorLog.getSharedInstance().logExceptionStack("Failed to create Json Object for Rewarded ads logging.", "JsonString = "+JsonString, e);
        }

        return StatsJson.toString();
    }


}
