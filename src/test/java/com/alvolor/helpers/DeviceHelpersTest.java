package com.alvolor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The low-end device answer, decided from the device and the game's flights (FlightHelper's
 * look-ups), and the ad id the app's start fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "com.google.android.gms.ads.identifier"},
        shadows = {ShadowNativeUtil.class, DeviceHelpersTest.ShadowAdvertisingIdClient.class})
public class DeviceHelpersTest {
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    private static final int GLES_2_0 = 0x20000;
    private static final int GLES_3_2 = 0x30002;

    /** Play services' ad id look-up, which needs Play services on a device. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info(AD_ID, false);
        }
    }

    /** The game's flight values, "table/row/column" to value; anything else answers its default. */
    private final Map<String, Object> flights = new HashMap<>();

    @Before
    public void setUp() {
        ShadowNativeUtil.reset();
        ShadowNativeUtil.Answer flight = args -> flights.getOrDefault(args[0] + "/" + args[1] + "/" + args[2], args[3]);
        ShadowNativeUtil.answers.put("getFlightValueInt", flight);
        ShadowNativeUtil.answers.put("getFlightValueBool", flight);
        ShadowNativeUtil.answers.put("getFlightTableData", (ShadowNativeUtil.Answer) args -> flights.get(args[0]));
    }

    /** A new process: the device type is worked out once and kept; the GLES version read once. */
    private String deviceType(long ramMB, int glEsVersion) throws Exception {
        for (String name : new String[]{"isCached", "lEDDeviceMap"}) {
            Field field = DeviceSegmentation.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isCached") ? (Object) false : new HashMap<String, Integer>());
        }
        OpenGLESHelper.isInit = false;
        ActivityManager activityManager = (ActivityManager) GameApp.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ramMB * 1024 * 1024;
        shadowOf(activityManager).setMemoryInfo(memory);
        ConfigurationInfo configuration = new ConfigurationInfo();
        configuration.reqGlEsVersion = glEsVersion;
        shadowOf(activityManager).setDeviceConfigurationInfo(configuration);
        return NativeUtil.GetDeviceTypeString();
    }

    /** With segmentation on, a 1 GB device is super low-end, and the game hears it is low-end. */
    @Test
    public void lowEndDeviceIsReportedToTheGame() throws Exception {
        flights.put("EnableFeatures/EnableDeviceSegmentation/value", true);
        assertEquals("SuperLowEnd", deviceType(1024, GLES_3_2));
        assertTrue(NativeUtil.IsLowEndDevice());
    }

    /**
     * The rule: GLES below 3.0 is low-end; else RAM strictly above the flight thresholds (1600 and
     * 1100 MB unless the flights say otherwise); a model on the flight list at or under its RAM is
     * low-end; with segmentation off the game is never told low-end.
     */
    @Test
    public void deviceTypeFollowsGlesRamAndTheFlights() throws Exception {
        assertEquals("Normal", deviceType(2048, GLES_3_2));
        assertEquals("LowEnd", deviceType(1600, GLES_3_2));
        assertEquals("SuperLowEnd", deviceType(1100, GLES_3_2));
        assertEquals("LowEnd", deviceType(4096, GLES_2_0));
        assertFalse(NativeUtil.IsLowEndDevice());

        flights.put("GameConfig/LowEndDeviceRam/value", 3000);
        flights.put("GameConfig/SuperLowEndDeviceRam/value", 2500);
        assertEquals("SuperLowEnd", deviceType(2048, GLES_3_2));

        flights.clear();
        flights.put("SLEDDevices", "{\"a\":{\"Model\":\"" + Build.MODEL + "\",\"RAMMB\":3072}}");
        assertEquals("LowEnd", deviceType(3072, GLES_3_2));
        assertEquals("Normal", deviceType(4096, GLES_3_2));
    }

    /** The app's start looks up the ad id, and the game reads it. */
    @Test
    public void startFillsTheAdId() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        for (int i = 0; i < 2000 && NativeUtil.getGoogleAdId() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(AD_ID, NativeUtil.getGoogleAdId());
    }
}
