/*
 * Checks three UI helpers against a built AppActivity: a toast's text, that scene 4 counts as
 * gaming, and that the back key reaches the native side once the GL thread has run.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvotec.game.GameSceneHolder;
import com.ixvotec.tile2.ui.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's own UI helpers: a toast, the current scene, the back key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class NativeUiTest {

    @Test
    public void toastSceneAndBackKey() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        NativeUtil.toastTip("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        NativeUtil.notifyUIChange(4);
        assertTrue(GameSceneHolder.getInstance().isGaming());

        // The back key is handed to the GL thread, so GlThread.idle must run before the recorded
        // calls are read.
        NativeUtil.onBackKeyClicked();
        GlThread.idle();
        assertTrue(ShadowNativeUtil.calls.contains("backKeyClicked"));
    }
}
