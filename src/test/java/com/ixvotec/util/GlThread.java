package com.ixvotec.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test aid: runs the main looper, then waits until the engine's GL thread has run what it was given. */
public final class GlThread {
    private GlThread() {
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        assertTrue("GL thread stuck", done.await(10, TimeUnit.SECONDS));
    }
}
