/*
 * Ties the engine activity to process-wide services. onCreate publishes this instance through
 * getActivityRef and starts the services only for the first activity of the process. It then
 * registers the network receiver and scene listener and stores any notification action from the
 * intent, a step that onNewIntent repeats. A stored action is checked on each scene change while
 * the main page shows, and onDestroy removes both registrations.
 */
package com.ixvotec.tile2.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpers.GoogleAdIdHelper;
import com.alvolor.sharedlibs.android.lib.appinfo.AppInfo;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.core.Udid;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.crashlogger.KaCrashLogger;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsManager;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.kaSesionLogs.KaSessionLogs;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.KaObjectSerializer;
import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.notification.NotificationManager;
import com.ixvotec.notification.NotificationUtil;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.CNodeHandler;
import com.ixvotec.util.Commons;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.Helper;
import com.ixvotec.util.NativeUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity: hosts the engine, and hands the engine's surface, resumes, results and
 * notification taps on to the parts that wait for them.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Read through getActivityRef, for example by ApplovinInterstitialHandler to build its ad; set
     * in onCreate and cleared in onDestroy.
     */
    private static AppActivity sActivityRef = null;
    /**
     * Static, so it outlives the activity: an activity recreated in the same process does not
     * start the services a second time.
     */
    private static boolean sServicesStarted = false;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 60002;

    public boolean mResume = false;

    private final ConnectionChangedReceiver mConnectionReceiver = new ConnectionChangedReceiver();

    /**
     * Tells the game each change of the network type.
     */
    private final ConnectionChangedReceiver.NetworkListener mNetworkListener = new ConnectionChangedReceiver.NetworkListener() {
        @Override
        public void NetworkChangeNotify(final int networkType) {
            // Only a change to a connected type reaches the server-time handler; the game hears
            // every change, NETWORK_TYPE_NONE included.
            if (networkType != ConnectionChangedReceiver.NETWORK_TYPE_NONE) {
                EagerServerTimeHandler.onNetworkConnected();
            }
            // NativeUtil calls into the engine, so the call is posted to its GL thread instead of
            // running on the receiver's thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.notifyNetWorkChange(networkType);
                }
            });
        }
    };

    /**
     * A notification action waits until the game shows its main page.
     */
    private final GameSceneHolder.GameSceneListener mSceneListener = new GameSceneHolder.GameSceneListener() {
        @Override
        public void onGameSceneChanged(GameSceneHolder.GameScene scene) {
            // Checked on every scene change, so a stored action is looked at the first time the
            // main page shows after it was stored; changes to other scenes do nothing.
            if (GameSceneHolder.getInstance().isMainPageShow()) {
                NotificationManager.getInstance().checkNotification();
            }
        }
    };

    public static Activity getActivityRef() {
        return sActivityRef;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivityRef = this;
        Helper.initHandleAndGLSurfaceView(mGLSurfaceView);

        // onCreate runs on the main thread, so checking and setting the flag there starts the
        // services once per process.
        if (!sServicesStarted) {
            sServicesStarted = true;
            startServices(getApplicationContext());
        }
        // From Android 13 on, local and remind notifications show only once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !Commons.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            // The answer is not awaited: setup goes on whether or not the user allows
            // notifications.
            Commons.requestPermissions(this, Manifest.permission.POST_NOTIFICATIONS, REQUEST_NOTIFICATION_PERMISSION);
        }

        ConnectionChangedReceiver.registerNetworkListener(mNetworkListener);
        registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        GameSceneHolder.getInstance().addGameSceneListener(mSceneListener);
        // The launching intent may come from a tapped notification; later intents arrive through
        // onNewIntent.
        handleNotification(getIntent());
    }

    /**
     * The game's services, once a process: settings and ids first, then server time, crash and
     * error logs (a crash of the last run goes out now), session logs, the analytics networks,
     * the country with the consent that follows it, the help centre and the ad id.
     */
    private static void startServices(Context app) {
        UserDefaults.init(app);
        // Udid.init must run before getAndroidId on the next line; that id then goes to settings,
        // crash logs and session logs.
        Udid.init(app);
        String udid = Udid.getAndroidId();
        String versionName = AppInfo.getVersionName(app);
        EagerPlayerSettings.init(app.getPackageName(), versionName, udid);
        EagerServerTimeHandler.init();

        // The crash logger gets its looper, serializer, context and device id before it is told to
        // send what is queued, so those sends run with everything set. The error log follows the
        // same order.
        KaCrashLogger.initialize(Looper.getMainLooper());
        KaCrashLogger crashLogger = KaCrashLogger.getSharedInstance();
        crashLogger.setSerializer(KaObjectSerializer.getSharedInstance());
        crashLogger.setContext(app);
        crashLogger.setDeviceId(udid);
        crashLogger.sendQueuedLogs();
        KaErrorLog.getSharedInstance().setSerializer(KaObjectSerializer.getSharedInstance());
        KaErrorLog.getSharedInstance().setContext(app);
        KaErrorLog.getSharedInstance().sendQueuedLogs();

        KaSessionLogs.getSharedInstance(app).startSession(app.getPackageName(), udid, versionName, "");
        KaAnalyticsManager.init(app);
        // Consent is accepted for country code "all". Once the location lookup reports a country,
        // the consent update runs again.
        KaUserConsentManager.updateAcceptedCountryCodes("all");
        new KaLocationManager(app, AppInfo.KaPublicKey, AppInfo.KaPrivateKey).addListener(
                new KaLocationManager.LocationManagerListener() {
                    @Override
                    public void onGetCountryCode(String countryCode) {
                        KaUserConsentManager.updateUserProvidedConsent();
                    }
                });

        Helpchatter.getInstance().init(app);
        GoogleAdIdHelper.setAdvertisingId(app);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the original
        // launching one.
        setIntent(intent);
        handleNotification(intent);
    }

    /**
     * A tapped remind notification carries its action for the game.
     */
    private void handleNotification(Intent intent) {
        // Only intents flagged as notification taps are handled; a missing action defaults to 0
        // and missing data to null.
        if (intent != null && intent.getBooleanExtra(NotificationUtil.BUNDLE_KEY_NOTIFICATION, false)) {
            NotificationManager.getInstance().setNotification(
                    intent.getIntExtra(NotificationUtil.BUNDLE_KEY_NOTIFY_ACTION, 0),
                    intent.getStringExtra(NotificationUtil.BUNDLE_KEY_NOTIFY_DATA));
        }
    }

    /**
     * Called by the game through NativeUtil.initAdsAndSoOn once it is up: from here on the app
     * counts as active.
     */
    public void initActive() {
        // 0 means not yet set, so only the first call records the current time.
        if (GameApp.getActiveResumeEndTime() == 0) {
            GameApp.setActiveResumeEndTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
        CNodeHandler.execute();
        EagerServerTimeHandler.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before the engine pauses, the reverse of onResume, where it is set after the
        // engine resumes.
        mResume = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate before the engine tears down.
        unregisterReceiver(mConnectionReceiver);
        ConnectionChangedReceiver.unregisterNetworkListener(mNetworkListener);
        GameSceneHolder.getInstance().removeGameSceneListener(mSceneListener);
        // A newer instance may already have replaced the reference in its onCreate, so it is
        // cleared only while it still points here.
        if (sActivityRef == this) {
            sActivityRef = null;
        }
        super.onDestroy();
    }
}
