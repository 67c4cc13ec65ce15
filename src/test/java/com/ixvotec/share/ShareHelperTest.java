/*
 * Drives system sharing through NativeUtil with the activity under Robolectric, checking the
 * chooser it starts for result and the shareCallback the game hears. Language lookups are answered
 * so share_msg formats the song name and any other key comes back as is, which is why toast text
 * equals its key. Shares run on the background thread and results reach the game on the GL thread,
 * so awaitBackgroundThread and assertGameHeard each post a latch behind the queued work and wait
 * on it. Tests cover a text share, a picture under the app's files, a picture outside them, and
 * sharing offline.
 */
package com.ixvotec.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.ixvotec.base.util.BackgroundThread;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ShadowIntegrityChecker;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** System share from the game, and its result back to the game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "com.ixvotec.share", "np"},
        shadows = {ShadowNativeUtil.class, ShadowIntegrityChecker.class})
public class ShareHelperTest {
    private AppActivity game;
    private Intent lastChooser;

    @Before
    public void setUp() {
        // The answer depends on the arguments: share_msg gives a format with %s for the song name,
        // and every other key is returned unchanged.
        ShadowNativeUtil.answers.put("getLanguageTextByKey",
                (ShadowNativeUtil.Answer) args -> "share_msg".equals(args[0]) ? "I played %s" : args[0]);
        // Notifications allowed: the start asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void socialShareAndPictureShareOpenTheChooserAndTheResultReachesTheGame() throws Exception {
        NativeUtil.resultPageClickShare(ShareCommons.RESULT_SHARE_SCENE_NORMAL_MUSIC, ShareCommons.SHARE_CONTENT_TYPE_H5);
        NativeUtil.socialShare("10", "Song", null, ShareCommons.TYPE_SYSTEM_SHARE);
        // One second of looper time lets the delayed share be posted before the background thread
        // is awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitBackgroundThread();
        Intent send = chooser("I played Song");
        assertEquals("text/plain", send.getType());
        // Five seconds pass before the result comes back; the picture share below returns without
        // this wait and gets a different status.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(game).receiveResult(lastChooser, Activity.RESULT_OK, null);
        assertGameHeard("shareCallback:5,1");

        // Under the files directory, so the stream is offered as a content URI from the app's
        // provider rather than a file URI.
        File picture = new File(game.getFilesDir(), "share/pic.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        NativeUtil.pictureShare(2, picture.getPath(), "Look");
        send = chooser("Look");
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.chino.znmod4.provider/files/share/pic.png", stream.toString());
        shadowOf(game).receiveResult(lastChooser, Activity.RESULT_OK, null);
        assertGameHeard("shareCallback:5,2"); // back within 4 s: cancelled
    }

    @Test
    public void pictureOutsideTheAppFilesIsSentIntact() throws Exception {
        // Outside the app's files the stream stays a file URI, and the file keeps its three bytes.
        File picture = new File(Environment.getExternalStorageDirectory(), "pic.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        NativeUtil.pictureShare(2, picture.getPath(), "Look");
        Intent send = chooser("Look");
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(3, picture.length());
    }

    @Test
    public void offlineTheGameHearsOfNoShare() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        NativeUtil.socialShare("10", "Song", null, ShareCommons.TYPE_SYSTEM_SHARE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitBackgroundThread();
        // Idling again lets anything the background run posted to the main thread run before the
        // checks.
        shadowOf(getMainLooper()).idle();
        // The toast shows the key itself, since unknown keys come back unchanged from
        // getLanguageTextByKey.
        assertEquals("share_fb_have_no_network", ShadowToast.getTextOfLatestToast());
        assertGameHeard("shareCallback:5,0");
        // No chooser is started while offline.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // Reset so the check below sees only the toast from launchShareActivity.
        ShadowToast.reset();
        NativeUtil.launchShareActivity(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("share_fb_have_no_network", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Waits until the background thread has run what is due on it (the game's delayed share). */
    private static void awaitBackgroundThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        BackgroundThread.post(latch::countDown);
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper between rounds so
        // work the background thread waits on there can run.
        for (int i = 0; i < 200 && !latch.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, latch.getCount());
    }

    /** The chooser the game's activity started, around the ACTION_SEND intent it returns. */
    private Intent chooser(String text) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The chooser is started for result with request code 1001.
        assertEquals(1001, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // Kept so a test can return a result for this chooser.
        lastChooser = started.intent;
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    /** The game heard the call once the GL thread has run what was posted to it. */
    private static void assertGameHeard(String call) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Queued behind work already posted to the GL thread, so when it runs the callback posted
        // earlier has been delivered.
        Cocos2dxHelper.runOnGLThread(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // On failure the message lists every recorded call.
        assertTrue(call + " in " + ShadowNativeUtil.calls, ShadowNativeUtil.calls.contains(call));
    }
}
