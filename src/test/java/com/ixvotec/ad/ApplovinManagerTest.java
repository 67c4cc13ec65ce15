/*
 * Exercises rewarded video and interstitial ads through NativeUtil under Robolectric, with
 * ShadowNativeUtil recording what the game is told. setUp clears the static instances of
 * ApplovinManager, AppLovinSdk and MaxRewardedAd by reflection so no SDK or loaded ad carries
 * over, then builds the activity. Each test initializes, requests ads, idles the main looper so
 * posted callbacks run, shows an ad and compares the ordered end calls from adEnds. The rewarded
 * test also counts impressions logged to Firebase Analytics and Tenjin, and the offline test
 * removes the active network to stop loads, then restores it to check the retry.
 */
package com.ixvotec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Rewarded video and interstitials, as the game calls them through NativeUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class ApplovinManagerTest {
    private AppActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Static instances would otherwise carry an initialized SDK and loaded rewarded ads from
        // one test into the next.
        ApplovinManager.s_Instance = null;
        staticField(AppLovinSdk.class, "sInstance").set(null, null);
        ((Map<String, MaxRewardedAd>) staticField(MaxRewardedAd.class, "sInstances").get(null)).clear();
        ShadowNativeUtil.reset();
        // The game's attributes default to an empty JSON object; one test overrides this with an
        // empty string.
        ShadowNativeUtil.answers.put("getPhoenixAttributesJsonString", "{}");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Collection is turned on so ad impressions are logged and can be counted.
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
    }

    @Test
    public void rewardedVideoRewardsThePlayerAndLogsTheRevenue() {
        NativeUtil.InitializeApplovin();
        idle();
        assertTrue(ShadowNativeUtil.calls.contains("onAdsSDKInitialized"));
        NativeUtil.RequestAds();
        idle();
        assertTrue(NativeUtil.hasRewardedVideo());
        // Counts are taken before showing, so the checks measure only what the show adds, exactly
        // one of each.
        int impressions = adImpressions().size();
        int tenjinImpressions = tenjinAdImpressions();

        NativeUtil.showRewardedVideo("shop", 10, 0, 0);
        idle();

        // The reward comes first, then the cooldown; onVideoOver is recorded with its boolean
        // argument.
        assertEquals(Arrays.asList("onVideoOver:true", "setAdCooldown"), adEnds());
        List<Pair<String, Bundle>> logged = adImpressions();
        assertEquals(impressions + 1, logged.size());
        // The new impression sits at the old count's index and names the ad unit that served the
        // video.
        assertEquals("YOUR_REWARDED_AD_UNIT_LOW", logged.get(impressions).second.getString("ad_unit_name"));
        assertEquals(tenjinImpressions + 1, tenjinAdImpressions());
        assertFalse(NativeUtil.isPlayingAd());
        assertTrue("the next ad is loaded", NativeUtil.hasRewardedVideo());
    }

    @Test
    public void rewardedVideoEndsWhenTheGameGivesNoAttributes() {
        // Empty attributes must still let the reward and cooldown reach the game.
        ShadowNativeUtil.answers.put("getPhoenixAttributesJsonString", "");
        NativeUtil.InitializeApplovin();
        NativeUtil.RequestAds();
        idle();

        NativeUtil.showRewardedVideo("shop", 10, 0, 0);
        idle();

        assertEquals(Arrays.asList("onVideoOver:true", "setAdCooldown"), adEnds());
    }

    @Test
    public void interstitialTellsTheGameWhenItIsOver() {
        NativeUtil.InitializeApplovin();
        // Asked twice before the first load is in, the handler keeps one ad and loads it.
        NativeUtil.RequestAds();
        NativeUtil.RequestAds();
        idle();
        assertTrue(NativeUtil.hasInterstitial());

        NativeUtil.showInterstitial("result");
        idle();

        assertEquals(Arrays.asList("onInterstitialOver"), adEnds());
        assertTrue("the next ad is loaded", NativeUtil.hasInterstitial());
    }

    @Test
    public void showingAnAdThatIsNotReady() {
        // Offline, nothing loads: showing does nothing and the game is told nothing.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        NativeUtil.InitializeApplovin();
        NativeUtil.RequestAds();
        idle();
        assertFalse(NativeUtil.hasRewardedVideo());
        assertFalse(NativeUtil.hasInterstitial());
        NativeUtil.showRewardedVideo("shop", 10, 0, 0);
        NativeUtil.showInterstitial("result");
        idle();
        // A show with nothing loaded reports neither a reward nor an interstitial end.
        assertEquals(0, adEnds().size());

        // Back online, the retry loads. Shown twice in a row, the second show finds the ad gone:
        // the game hears it over unrewarded, then the first one ends with the reward.
        network.setActiveNetworkInfo(online);
        // Two seconds of looper time let the scheduled retry run now that a network is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(NativeUtil.hasRewardedVideo());
        NativeUtil.showRewardedVideo("shop", 10, 0, 0);
        NativeUtil.showRewardedVideo("shop", 10, 0, 0);
        idle();
        assertEquals(Arrays.asList("onVideoOver:false", "onVideoOver:true", "setAdCooldown"), adEnds());
    }

    /**
     * Runs what is due on the main looper now without moving its clock, so delayed retries stay
     * pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game heard of its ads' ends, in order. */
    private static List<String> adEnds() {
        List<String> ends = new ArrayList<>();
        // The list's own lock is held while iterating so no call is added midway through the loop.
        synchronized (ShadowNativeUtil.calls) {
            for (String call : ShadowNativeUtil.calls) {
                if (call.startsWith("onVideoOver") || call.equals("setAdCooldown") || call.equals("onInterstitialOver")) {
                    ends.add(call);
                }
            }
        }
        return ends;
    }

    private List<Pair<String, Bundle>> adImpressions() {
        List<Pair<String, Bundle>> events = new ArrayList<>();
        // Keeps only ad_impression events; other events logged around the ad are ignored.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            if (event.first.equals("ad_impression")) {
                events.add(event);
            }
        }
        return events;
    }

    private int tenjinAdImpressions() {
        int count = 0;
        // Counts the AppLovin impression calls recorded by the Tenjin instance for this activity.
        for (TenjinSDK.Call call : TenjinSDK.getInstance(activity, "YOUR_TENJIN_API_KEY").getCalls()) {
            if (call.method.equals("eventAdImpressionAppLovin")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Makes a private static field reachable by name for the resets in setUp; a renamed field
     * fails with NoSuchFieldException.
     */
    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
