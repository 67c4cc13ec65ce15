/*
 * Checks calls that NativeUtil passes to the game: a share result and song unlock notices reach
 * the native side on the GL thread, and lock states come from the engine's key store.
 * GlThread.idle follows each action, so queued work has run before the recorded calls are read.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.tile2.ui.AppActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Results go back to the game on its GL thread; song unlock tasks run once the game's
 * activity is resumed; lock states come from the engine's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class GameResultsTest {
    /**
     * Unlock requests as JSON; SONG_12 is expected to notify as 12,5,1,false, that is, song id,
     * moneyNum, moneyType, then false.
     */
    private static final String SONG_12 = "[{\"songId\":12,\"moneyType\":1,\"moneyNum\":5}]";
    private static final String SONG_14 = "[{\"songId\":14,\"moneyType\":4,\"moneyNum\":30}]";

    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        // Clears CNodeHandler and closes open unlock batches before the activity is built, so each
        // test starts with no pending unlock.
        CNodeHandler.clear();
        for (int i = 0; i < 10; i++) {
            NativeUtil.sendUnLockSuccess(-1 - i, 0); // ends any unlock batch a former test left open
        }
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void shareResultReachesTheGameOnItsGLThread() throws Exception {
        NativeUtil.shareCallbackOnGLThread(5, 1);
        GlThread.idle();

        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:5,1"));
    }

    @Test
    public void unlockTasksRunWhileTheGameIsResumed() throws Exception {
        NativeUtil.startUnLockSongs(SONG_12);
        GlThread.idle();
        assertTrue(ShadowNativeUtil.calls.contains("pushUnlockMusicNotify:12,5,1,false"));

        NativeUtil.startUnLockSongs(SONG_14); // the batch of song 12 is still open
        GlThread.idle();
        assertFalse(ShadowNativeUtil.calls.contains("pushUnlockMusicNotify:14,30,4,false"));

        NativeUtil.sendUnLockSuccess(12, 1);
        // With the batch closed but the activity paused, the request for song 14 waits; resuming
        // the activity runs it.
        game.pause();
        NativeUtil.startUnLockSongs(SONG_14);
        GlThread.idle();
        assertFalse(ShadowNativeUtil.calls.contains("pushUnlockMusicNotify:14,30,4,false"));

        game.resume();
        GlThread.idle();
        assertTrue(ShadowNativeUtil.calls.contains("pushUnlockMusicNotify:14,30,4,false"));
    }

    @Test
    public void songLockStateComesFromTheEngineStore() {
        // Records split at '*' and fields at '@'; song 8's record ends in 13, the flag expected
        // below, and song 9 has no record and counts as locked.
        Cocos2dxHelper.setStringForKey("LevelRecord", "1@7@900@3@2@4*2@8@0@0@0@13");

        assertTrue(NativeUtil.isSongUnlocked(7));
        assertFalse(NativeUtil.isSongUnlocked(8));
        assertEquals(13, NativeUtil.getSongUnlockFlag(8));
        assertFalse(NativeUtil.isSongUnlocked(9));
    }
}
