/*
 * Sends a connectivity broadcast with Wi-Fi connected and checks that the game is told the Wi-Fi
 * network type on its GL thread.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A change of the network type reaches the game on its GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class NetworkChangeTest {

    @Test
    public void networkChangeReachesTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // initNetType runs before the activity is built and before the network changes.
        ConnectionChangedReceiver.initNetType(app);
        Robolectric.buildActivity(AppActivity.class).setup();

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Wi-Fi is set both as that type's info and as the active network, so the receiver sees it
        // whichever one it queries.
        connectivity.setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast on the main looper, then waits for the GL thread to run
        // the notice.
        GlThread.idle();

        // On failure, the message lists every recorded native call.
        assertTrue(ShadowNativeUtil.calls.toString(),
                ShadowNativeUtil.calls.contains("notifyNetWorkChange:" + ConnectionChangedReceiver.NETWORK_TYPE_WIFI));
    }
}
