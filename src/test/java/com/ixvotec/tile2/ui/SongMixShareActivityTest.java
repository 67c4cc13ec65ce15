/*
 * Covers the song-mix share screen that NativeUtil.launchSongMixShareActivity opens with a name
 * and a description. One test runs a whole session: a chooser share with the mix's text, a camera
 * photo taken behind the CAMERA permission, cropping it into the cover, a share attempt while
 * offline, and closing. The other test checks that the disc view no longer rotates once the
 * activity is destroyed. It reuses ShareActivityTest.jpeg for the photo. Like that test, it relies
 * on ShadowNativeUtil's canned answers and its log of native calls.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chino.znmod4.R;
import com.ixvotec.util.GlThread;
import com.ixvotec.util.MusicTrackPlayMgr;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.crop.CropImageActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The game opens the song-mix share screen (behind the integrity check). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ixvotec.util", "com.ixvotec.share", "np"},
        shadows = {ShadowNativeUtil.class, ShadowIntegrityChecker.class})
public class SongMixShareActivityTest {

    // MusicTrackPlayMgr is a shared instance, so its recording is stopped after every test.
    @After
    public void stopTrack() {
        MusicTrackPlayMgr.getInstance().stopRecord();
    }

    @Test
    public void launchSongMixShareActivitySharesTakesPhotoCropsAndCloses() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // The two strings passed here come back in the song_name and description views. The intent
        // that carries them is built into the screen by hand.
        NativeUtil.launchSongMixShareActivity("Mix", "My mix");
        Intent started = shadowOf(game).getNextStartedActivity();
        SongMixShareActivity screen = Robolectric.buildActivity(SongMixShareActivity.class, started).setup().get();
        assertEquals("Mix", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
        assertEquals("My mix", ((TextView) screen.findViewById(R.id.description)).getText().toString());

        // Share: the system chooser with the mix's text.
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) key -> key[0]);
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent sits inside the chooser as EXTRA_INTENT. Its text equals the
        // language key because getLanguageTextByKey answers with its argument.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("favorites_diy_share_txt2", send.getStringExtra(Intent.EXTRA_TEXT));

        // The camera button first asks for CAMERA. The test grants the permission on the
        // application and then delivers the grant itself through onRequestPermissionsResult, after
        // which the capture intent is started.
        screen.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen picks the photo's location through EXTRA_OUTPUT. The test writes a 600 by 900
        // JPEG at that path and returns RESULT_OK with no data intent, as a camera does when given
        // an output Uri.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ShareActivityTest.jpeg(new File(photo.getPath()), 600, 900);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_done).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The crop result goes to getCDbgPath as a file, and the cover in img_CD is 400 wide, the
        // same as in the gallery path of ShareActivityTest.
        assertTrue(new File(NativeUtil.getCDbgPath()).isFile());
        assertEquals(400, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_CD)).getDrawable())
                .getBitmap().getWidth());

        // Offline: a toast, and the game hears that nothing was shared.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btn_share).performClick();
        // GlThread.idle() is called before the toast and the shareCallback:5,0 call are checked,
        // so that both exist when the assertions run.
        GlThread.idle();
        assertEquals("share_fb_have_no_network", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:5,0"));

        screen.findViewById(R.id.img_btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowNativeUtil.calls.contains("onShareH5ViewClosed"));
    }

    @Test
    public void discStopsSpinningWhenTheScreenIsGone() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeUtil.launchSongMixShareActivity("Mix", "My mix");
        ActivityController<SongMixShareActivity> screen =
                Robolectric.buildActivity(SongMixShareActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        View cd = screen.get().findViewById(R.id.img_CD);
        // A pause, resume, pause cycle comes before stop and destroy, so a spin restarted by
        // resume must also end.
        screen.pause().resume().pause().stop().destroy();

        // The rotation is read after destroy and must stay the same through one second of
        // main-looper time; a running spin would change it.
        float rotation = cd.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(rotation, cd.getRotation(), 0);
    }
}
