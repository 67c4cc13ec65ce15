/*
 * Writes game preferences through NativeUtil and reads them back in three ways: through
 * SharePreferenceHelper, through the raw SharedPreferences file named STORE, and through the
 * ServiceIpcInvoker built in setUp, which also writes one value back. The second test checks what
 * keys that were never written return.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;

/**
 * The game's preferences live in the service process's store; other processes reach it
 * through IpcProvider (ServicePreferencesHelper's invoker, as a process that is not the service
 * process uses it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class PreferencesTest {
    /**
     * Name of the SharedPreferences file that holds the service process's store.
     */
    private static final String STORE = "com.white.tap2.report_service_name";

    private Context app;
    private ISharedPreferences overIpc;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The invoker's constructor takes the store name and is reached by reflection; the
        // instance is then used through its ISharedPreferences interface.
        Constructor<?> invoker = Class.forName(
                "com.ixvotec.util.preferences.ServicePreferencesHelper$ServiceIpcInvoker")
                .getDeclaredConstructor(String.class);
        invoker.setAccessible(true);
        overIpc = (ISharedPreferences) invoker.newInstance(STORE);
    }

    @Test
    public void gameSettingsReachTheServiceStoreFromEveryProcess() {
        NativeUtil.setSharedPreferenceBoolean("sound_on", true);
        NativeUtil.setSharedPreferenceInt("level", 5);
        // 2^40 is beyond int range, so the long must be kept whole.
        NativeUtil.setSharedPreferenceLong("coins", 1L << 40);
        // setExitGameShow(true) is expected to store true under key_gameproblem_adshowed.
        NativeUtil.setExitGameShow(true);

        assertEquals(5, SharePreferenceHelper.getInt("level"));
        SharedPreferences store = app.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        assertTrue(store.getBoolean("sound_on", false));
        assertEquals(1L << 40, store.getLong("coins", 0));
        assertTrue(store.getBoolean("key_gameproblem_adshowed", false));

        assertTrue(overIpc.getBooleanValue("sound_on", false));
        assertEquals(5, overIpc.getIntValue("level", 0));
        assertEquals(1L << 40, overIpc.getLongValue("coins", 0));
        // A value with a space and a slash, written over IPC, must come back unchanged.
        overIpc.setStringValue("name", "a b/c");
        assertEquals("a b/c", SharePreferenceHelper.getString("name"));

        NativeUtil.setUserEnableMix(1);
        assertEquals(1, NativeUtil.getUserEnableMix());
    }

    @Test
    public void aPreferenceNeverWrittenGivesItsDefault() {
        // The helper's getters give 0 for a missing key; the invoker's getters return the default
        // passed in, null included.
        assertEquals(0, SharePreferenceHelper.getInt("never"));
        assertEquals(0, NativeUtil.getUserEnableMix());
        assertEquals(7, overIpc.getIntValue("never", 7));
        assertEquals(7L, overIpc.getLongValue("never", 7L));
        assertTrue(overIpc.getBooleanValue("never", true));
        assertEquals("d", overIpc.getStringValue("never", "d"));
        assertNull(overIpc.getStringValue("never", null));
    }
}
