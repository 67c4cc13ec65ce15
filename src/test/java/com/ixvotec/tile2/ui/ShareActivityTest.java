/*
 * Drives the result-page share screen the way the game opens it. NativeUtil.launchShareActivity
 * starts an intent from the game activity, and the test then builds that intent into a
 * ShareActivity itself. The first test walks one session through the shown texts, track playback,
 * a gallery pick, the crop, the share and the close. The second test checks that the flashing
 * light stops once the screen is destroyed. ShadowNativeUtil holds canned answers and a log of
 * native calls that the tests read, and ShadowIntegrityChecker lets the screen past its check. The
 * jpeg and awaitCall helpers are also used by the song-mix test.
 */
package com.ixvotec.tile2.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.share.ShareCommons;
import com.ixvotec.util.MusicTrackPlayMgr;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** The game opens the result-page share screen (behind the integrity check). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "com.ixvotec.share", "np"},
        shadows = {ShadowNativeUtil.class, ShadowIntegrityChecker.class})
public class ShareActivityTest {

    // Calls stopRecord on the shared MusicTrackPlayMgr after each test, so a track the screen
    // started does not run on into the next test.
    @After
    public void stopTrack() {
        MusicTrackPlayMgr.getInstance().stopRecord();
    }

    @Test
    public void launchShareActivityShowsPicksCropsPlaysAndCloses() throws Exception {
        // Canned answers for the native getters the screen reads. The getLanguageTextByKey answer
        // is a function that returns its own key, so texts can be matched by key.
        ShadowNativeUtil.answers.put("getSongName", "Song");
        ShadowNativeUtil.answers.put("getScore", "123");
        ShadowNativeUtil.answers.put("getScoreLevel", 5);
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) args -> args[0]);
        // One play_track entry with piano and c4; its playback shows up further on as the logged
        // native call playSoundEffect:piano,c4.
        ShareCommons.sTrackJson = "{\"play_track\":[[\"piano\",\"c4\",0]]}";
        ShareCommons.sResultShareScene = ShareCommons.RESULT_SHARE_SCENE_NORMAL_MUSIC;
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Robolectric records started activities without launching them, so the intent from the
        // game activity is taken with getNextStartedActivity and built by hand.
        NativeUtil.launchShareActivity(0);
        Intent started = shadowOf(game).getNextStartedActivity();
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        assertEquals("Song", ((TextView) screen.findViewById(R.id.txt_song_name)).getText().toString());
        assertEquals("123", ((TextView) screen.findViewById(R.id.txt_game_score)).getText().toString());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.score_rank_view)).getChildCount()); // level 5: 2 crowns

        // One second of main-looper time lets the screen's delayed work run. awaitCall then polls
        // for the sound call instead of asserting at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitCall("playSoundEffect:piano,c4");

        screen.findViewById(R.id.img_open_gallery).performClick();
        // The gallery button starts ACTION_PICK for a result. The test answers it with a file Uri
        // to an 800 by 600 JPEG in the cache dir.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = jpeg(new File(screen.getCacheDir(), "photo.jpg"), 800, 600);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the photo makes the screen start CropImageActivity for a result. Clicking
        // crop_done there sets its result code and intent, which are handed back to the share
        // screen.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped cover is written to NativeUtil.getCDbgPath(). From the 800 by 600 photo it
        // comes out 400 by 400, and a bitmap of the same 400 width is shown in img_CD.
        Bitmap cover = BitmapFactory.decodeFile(NativeUtil.getCDbgPath());
        assertEquals(400, cover.getWidth());
        assertEquals(400, cover.getHeight());
        assertEquals(400, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_CD)).getDrawable())
                .getBitmap().getWidth());

        screen.findViewById(R.id.btn_share).performClick();
        // The chooser is recorded against the game activity, not the share screen, so that is
        // where it is looked up.
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // Closing must both finish the screen and log onShareH5ViewClosed as a native call.
        screen.findViewById(R.id.img_btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowNativeUtil.calls.contains("onShareH5ViewClosed"));
    }

    @Test
    public void specialMusicLightStopsFlashingWhenTheScreenIsGone() {
        // Frames come as the clock moves, as on a device, so the endless flash can't hold up the looper.
        ShadowChoreographer.setPaused(true);
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeUtil.launchShareActivity(1);
        ActivityController<ShareActivity> screen =
                Robolectric.buildActivity(ShareActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        View light = screen.get().findViewById(R.id.img_light);
        // The light view is kept from before the teardown, so its scale can still be read after
        // destroy.
        screen.pause().stop().destroy();
        frames(4000); // the flash under way ends

        // The scale is sampled once the 4000 ms have passed. Another 500 ms must leave it
        // unchanged, which fails if a flash is still being driven by frames.
        float scale = light.getScaleX();
        frames(500);
        assertEquals(scale, light.getScaleX(), 0);
    }

    // Advances the paused choreographer in 50 ms steps so each step gives a frame; 4000 ms means
    // 80 idleFor calls, and 500 ms means 10.
    private static void frames(long millis) {
        for (long ms = 0; ms < millis; ms += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    // Writes a blank ARGB_8888 bitmap of the given size as a JPEG at quality 90 and returns the
    // same File. Try-with-resources closes the stream even if compress throws.
    static File jpeg(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // Checks the native call log every 50 ms, up to 200 times (about 10 seconds), then asserts.
    // The failure message lists the calls recorded so far.
    static void awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 200 && !ShadowNativeUtil.calls.contains(call); i++) {
            Thread.sleep(50);
        }
        assertTrue(call + " in " + ShadowNativeUtil.calls, ShadowNativeUtil.calls.contains(call));
    }
}
