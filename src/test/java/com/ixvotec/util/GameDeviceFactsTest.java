/*
 * Checks the device, app and environment values NativeUtil reports: ids, model, the getMcc and
 * getMnc values, channel, cutout support, time zone, GMT time and free space. Each test sets
 * Robolectric shadows or the default TimeZone before asking, and restores in finally any zone it
 * changes. NativeUtil keeps its cutout answer in a static field, so the tests clear that field by
 * reflection before building the activity and after each test.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvotec.tile2.ui.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Device, app and environment facts the game asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class GameDeviceFactsTest {
    @After
    public void tearDown() throws Exception {
        forgetCutoutAnswer();
    }

    /** NativeUtil keeps its first cutout answer for the process. */
    private static void forgetCutoutAnswer() throws Exception {
        // The field is static, so set takes null as the target; the null value makes the next
        // query work the answer out again.
        Field cached = NativeUtil.class.getDeclaredField("sAllowDisplayToCutout");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @Test
    public void gameReadsDeviceFacts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("310260");
        ShadowBuild.setModel("Pixel T");
        ShadowBuild.setManufacturer("OPPO");
        // With the manufacturer above and this feature flag set, isHeteromorphism is expected to
        // be true; clearing the cache next lets the activity built after see them.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        forgetCutoutAnswer();
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("5a1b2c3d4e5f6a7b", NativeUtil.getAndroidId());
        // The 16-character id is left-padded with sixteen zeros to 32 characters.
        assertEquals("00000000000000005a1b2c3d4e5f6a7b", NativeUtil.getUUID());
        assertEquals("Pixel T", NativeUtil.getModel());
        // The operator code 310260 is expected to split into 310 from its first three digits and
        // 26 from the next two.
        assertEquals("310", NativeUtil.getMcc());
        assertEquals("26", NativeUtil.getMnc());
        assertEquals("gp", NativeUtil.getChannel());
        // The channel is also written to preferences under key_channel_id.
        assertEquals("gp", SharePreferenceHelper.getString("key_channel_id"));
        assertEquals(1, NativeUtil.getPhoneCfgVer(NativeUtil.getPhoneCfg()));
        assertTrue(NativeUtil.isHeteromorphism());
        assertFalse(NativeUtil.getIsQuickLoad());
    }

    /** Whole hours of the zone's raw offset: daylight saving and half hours left out. */
    @Test
    public void timeZoneIsWholeHoursOfTheRawOffset() {
        Robolectric.buildActivity(AppActivity.class).setup();
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // New York gives -5; Kolkata's +5:30 is cut to 5.
            assertEquals(-5, NativeUtil.getTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals(5, NativeUtil.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The clock stands still here, so the text is that of its time in GMT. */
    @Test
    public void gmtTimeIsGmtInAnotherZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // The expected text is the fixed clock formatted in GMT while the default zone is
            // Kolkata, so an answer in local time would be five and a half hours off.
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            assertEquals(gmt.format(new Date(ShadowSystem.currentTimeMillis())), NativeUtil.getCurTimeFormatGMT());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Internal free space is that of the data partition. */
    @Test
    public void internalFreeSpaceIsTheDataPartitions() {
        // Registers 1024 blocks, 512 free and 512 available, for the data directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 512, 512);
        assertEquals(2, Utilities.getFreeSpaceMB(false)); // 512 blocks of 4096 bytes
    }
}
