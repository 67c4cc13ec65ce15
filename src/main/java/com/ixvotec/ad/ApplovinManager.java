/*
 * Sets up the AppLovin MAX SDK for the whole app and routes interstitial and rewarded requests to
 * one or two ad units per format. InitializeApplovin starts the SDK once; when the SDK is ready it
 * either hands consent to the CMP manager or applies fixed privacy settings. RequestAds lazily
 * creates the handlers and starts their loads, and the has/show/isPlaying queries report false or
 * do nothing until those handlers exist. EnableDoubleAdUnit is read at the end of
 * InitializeApplovin, so RequestAds should run after it or only the Low units are used. The same
 * instance is the revenue listener for every ad, logging each paid impression to Firebase and
 * Tenjin.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.facebook.ads.AdSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvolor.helpers.GoogleCMPManager;
import com.alvolor.sharedlibs.utils.Log;
import com.tenjin.android.TenjinSDK;

public class ApplovinManager implements MaxAdRevenueListener {
    /**
     * Set before the SDK starts and cleared in its ready callback, so a second call made while the
     * SDK is starting returns early instead of starting it again.
     */
    private boolean isInitializing=false;
    static ApplovinManager s_Instance;

    private final String interstitialAdUnit_Low = "YOUR_INTERSTITIAL_AD_UNIT_LOW";
    private final String interstitialAdUnit_High = "YOUR_INTERSTITIAL_AD_UNIT_HIGH";
    private final String rewardedVideoAdUnit_Low ="YOUR_REWARDED_AD_UNIT_LOW";

    private final String rewardedVideoAdUnit_High = "YOUR_REWARDED_AD_UNIT_HIGH";

    ApplovinInterstitialHandler interstitialHandler_Low = null;
    ApplovinInterstitialHandler interstitialHandler_High = null;
    ApplovinRewardedHandler rewardedHandler_Low = null;
    ApplovinRewardedHandler rewardedHandler_High = null;

    /**
     * When true, each format keeps a High handler next to the Low one; ready checks accept either
     * unit and shows prefer High.
     */
    boolean EnableDoubleAdUnit = false;

    public interface AppLovinInitializeListener {

        public void onApplovinInitialized(String ConsentStatus);

    }

    /**
     * Lazy singleton with a double check, so concurrent first callers share one instance.
     */
    public static ApplovinManager getInstance() {
        if (s_Instance == null) {
            synchronized (ApplovinManager.class) {
                if (s_Instance == null) {
                    s_Instance = new ApplovinManager();
                }
            }
        }
        return s_Instance;
    }

    public void InitializeApplovin(Activity activity) {

         Log.d("CMPDEBUG","try init applovin");

        // Applovin sdk init
        // if aleardy be initialized, no need to init again
        if(isInitializing||AppLovinSdk.getInstance(activity).isInitialized())
            return;

        // Set before initializeSdk so that a call made while the SDK is still starting is stopped
        // by the check above.
        isInitializing=true;

        AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );
        AdSettings.setDataProcessingOptions( new String[0] );
        Log.d("CMPDEBUG","init applovin");
        AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    // Cleared only here, so until the SDK reports ready every later
                    // InitializeApplovin call returns early.
                    isInitializing=false;


                    NativeUtil.onAdsSDKInitialized();

                    // A flight config flag chooses the consent path: the CMP flow when true, fixed
                    // privacy settings via SetDefualtNoConsent when false or absent.
                    boolean enable_CMP_Consent = NativeUtil.GetFlightBoolValue("EnableFeatures", "EnableCMPConsent", "value", false);
                    if(enable_CMP_Consent) {

                        // request consent need to in CMP event
                        GoogleCMPManager googleCMPManager = GoogleCMPManager.getInstance();
                        googleCMPManager.InitConsent();
                        // The country reported by the SDK configuration is passed to the CMP
                        // manager before getConsent is asked.
                        googleCMPManager.setCountryCode(configuration.getCountryCode());

                        Log.d("CMPDEBUG",String.format("Country code: %s", configuration.getCountryCode()));

                        googleCMPManager.getConsent(false);

                    }
                    else{

                       SetDefualtNoConsent();

                    }


                }
        } );

        // Read right after the SDK start is requested, not in its callback; a call that returned
        // early above leaves the earlier value in place.
        EnableDoubleAdUnit = NativeUtil.GetFlightBoolValue("AdConfig", "EnableDoubleAdUnit", "value", false);



    }


    /**
     * Each call asks every handler to load again; the handlers themselves are created only once.
     */
    public void RequestAds(){
        RequestInterstitial();
        RequestRewardedVideo();
    }

    private void RequestInterstitial(){

        // The handler is created and registered for activity lifecycle callbacks only once, so it
        // can pause and resume its loading; later calls reuse it and reload the unit.
        if(interstitialHandler_Low==null) {
            interstitialHandler_Low = new ApplovinInterstitialHandler();
            GameApp.getInstance().registerActivityLifecycleCallbacks(interstitialHandler_Low);
        }

        interstitialHandler_Low.createInterstitialAd(this,interstitialAdUnit_Low);


        // The High unit is created and loaded only while the flag is on; if the flag was off at
        // the first request, it appears on the next RequestAds call.
        if(EnableDoubleAdUnit) {
            if(interstitialHandler_High==null) {
                interstitialHandler_High = new ApplovinInterstitialHandler();
                GameApp.getInstance().registerActivityLifecycleCallbacks(interstitialHandler_High);
            }
            interstitialHandler_High.createInterstitialAd(this, interstitialAdUnit_High);
        }



    }

    private void RequestRewardedVideo(){

        if(rewardedHandler_Low==null) {
            rewardedHandler_Low = new ApplovinRewardedHandler();
            GameApp.getInstance().registerActivityLifecycleCallbacks(rewardedHandler_Low);
        }

        rewardedHandler_Low.createRewardedVideoAd(this,rewardedVideoAdUnit_Low);


        if(EnableDoubleAdUnit) {
            if(rewardedHandler_High==null) {
                rewardedHandler_High = new ApplovinRewardedHandler();
                GameApp.getInstance().registerActivityLifecycleCallbacks(rewardedHandler_High);
            }
            rewardedHandler_High.createRewardedVideoAd(this, rewardedVideoAdUnit_High);
        }



    }


    public boolean hasInterstitial(){
        // If the flag is on but the High handler has not been created yet, this reports no ad even
        // when the Low unit is ready.
        if (interstitialHandler_Low == null || (EnableDoubleAdUnit && interstitialHandler_High==null) )
            return false;

        if (EnableDoubleAdUnit) {
            return interstitialHandler_High.hasInterstitial() || interstitialHandler_Low.hasInterstitial();
        }
        else {
            return interstitialHandler_Low.hasInterstitial();
        }
        
    }

    public void showInterstitial(String interstitialSource){
        if (interstitialHandler_Low == null || (EnableDoubleAdUnit && interstitialHandler_High==null) )
            return;

        // High wins when it is ready; otherwise the Low handler is asked, and for rewarded ads a
        // Low unit that is not ready makes the call do nothing.
        if (EnableDoubleAdUnit && interstitialHandler_High.hasInterstitial()) {
            interstitialHandler_High.showInterstitial(interstitialSource);
        }
        else{
            interstitialHandler_Low.showInterstitial(interstitialSource);
        }
        
    }

    public boolean hasRewardedVideo(){
        if (rewardedHandler_Low == null || (EnableDoubleAdUnit && rewardedHandler_High==null) )
            return false;

        
        if (EnableDoubleAdUnit) {
            return rewardedHandler_High.hasRewardedVideo() || rewardedHandler_Low.hasRewardedVideo();
        }
        else {
            return rewardedHandler_Low.hasRewardedVideo();
        }
        
    }

    public void showRewardedVideo(String videoSource,int coinChange,int gemChange,int ticketChange){
        if (rewardedHandler_Low == null || (EnableDoubleAdUnit && rewardedHandler_High==null) )
            return;

        if (EnableDoubleAdUnit && rewardedHandler_High.hasRewardedVideo()) {
            rewardedHandler_High.showRewardedVideo(videoSource,coinChange,gemChange,ticketChange);
        }
        else{
            rewardedHandler_Low.showRewardedVideo(videoSource,coinChange,gemChange,ticketChange);
        }
        
    }

    public boolean isPlayingAd() {
        // Every handler the flag requires must exist; otherwise this reports no ad playing.
        if(interstitialHandler_Low==null||rewardedHandler_Low==null
                || (EnableDoubleAdUnit&&(interstitialHandler_High==null||rewardedHandler_High==null) ) )
            return false;

        if (EnableDoubleAdUnit) {
            return interstitialHandler_Low.isPlayingAd() || rewardedHandler_Low.isPlayingAd() || interstitialHandler_High.isPlayingAd() || rewardedHandler_High.isPlayingAd();
        }
        else
        {
            return interstitialHandler_Low.isPlayingAd() || rewardedHandler_Low.isPlayingAd();
        }
    }


    public void ShowDebugger() {
        // Optional: Show Mediation Debugger
        AppLovinSdk.getInstance(AppActivity.getActivityRef()).showMediationDebugger();
    }



    /**
     * Used when CMP consent is off: records user consent as given and do-not-sell as off in the
     * AppLovin privacy settings.
     */
    public void SetDefualtNoConsent(){
        // default privacy settings used when CMP consent is disabled
        AppLovinPrivacySettings.setHasUserConsent( true, AppActivity.getContext() );
        AppLovinPrivacySettings.setDoNotSell( false, AppActivity.getContext() );

        android.util.Log.d("CMPDEBUG","set default no");
    }

    /**
     * Triggered when an ad was shown for the provided impression-level data.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Called for every impression of every unit, because each handler registers this manager
        // as its revenue listener; the revenue goes to Firebase as an ad_impression event labeled
        // USD.
        double revenue = ad.getRevenue();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppActivity.getActivityRef());
        Bundle impressionParameters = new Bundle();
        impressionParameters.putString("ad_platform", "appLovin");
        impressionParameters.putString("ad_source", ad.getNetworkName());
        impressionParameters.putString("ad_format", ad.getFormat().getLabel());
        impressionParameters.putString("ad_unit_name", ad.getAdUnitId());
        impressionParameters.putDouble("value", revenue);
        impressionParameters.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);


        // The Tenjin instance is fetched on each impression and receives the whole ad object.
        TenjinSDK tenjin = TenjinSDK.getInstance(AppActivity.getContext(), "YOUR_TENJIN_API_KEY");
        tenjin.eventAdImpressionAppLovin(ad);
    }


}
