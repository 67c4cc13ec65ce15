/*
 * Boots the application under Robolectric and checks the process-wide state it leaves behind: the
 * GameApp singleton, the three process-role flags, the unloaded native library and the start and
 * init times. It then builds the launcher activity and checks that it is the current activity as
 * seen by AppActivity, Cocos2dxActivity and Cocos2dxHelper. It also checks that the activity has
 * asked for notification permission. ShadowNativeUtil answers the game's native calls, and
 * instrumenting com.ixvotec.util lets that shadow reach the classes there.
 */
package com.ixvotec.tile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixvotec.system.RuntimeCheck;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host starts GameApp from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class StartTest {

    @Test
    public void applicationAndLauncherStart() {
        GameApp app = (GameApp) RuntimeEnvironment.getApplication();
        assertSame(app, GameApp.getInstance());
        assertTrue(RuntimeCheck.IsUIProcess());
        assertTrue(RuntimeCheck.IsServiceProcess());
        assertFalse(RuntimeCheck.IsWebProcess());
        // The native library cannot load under the host, so this flag stays false and the shadow
        // takes the native calls instead.
        assertFalse(GameApp.loadSo);
        // The init end time is compared with the start time, so only a zero or positive gap
        // passes.
        assertTrue(GameApp.getAppInitEndTime() >= GameApp.getAppStartTime());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.getActivityRef());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(activity.mResume);
        // setup() runs create, start and resume, so the permission request has already been made
        // by the time it returns and is the last one recorded.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
