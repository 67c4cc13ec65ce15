/*
 * Builds and resumes an AppActivity, then checks the intents NativeUtil starts: the feedback
 * dialog's mail, a store link, a support mail and an app restart. Started intents are read from
 * the activity's shadow, and the restart is read from the shadow alarm manager and process.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import com.ixvotec.tile2.ui.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Feedback mail and the actions that leave the game start the right intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class FeedbackTest {
    private Application app;
    private AppActivity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() creates, starts and resumes the activity; the intents below are read from its
        // shadow.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void feedbackDialogYesComposesTheMail() throws Exception {
        // Each text key comes back in angle brackets, so the subject and body below show which
        // keys were looked up.
        ShadowNativeUtil.answers.put("getLanguageTextByKey", (ShadowNativeUtil.Answer) args -> "<" + args[0] + ">");
        // With the check on, an intent that no registered activity handles fails to start, so the
        // mail must resolve to the compose activity added next.
        shadowOf(app).checkActivities(true);
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.android.mail.compose.ComposeActivityGmail");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail); // the older Gmail only
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, new IntentFilter(Intent.ACTION_SEND));

        NativeUtil.showFeedback(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The mail follows the dialog's negative button; idling the main looper runs what the
        // click posted.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult mail = shadowOf(game).getNextStartedActivityForResult();
        // The mail is started for result with request code 2000 and aimed straight at the
        // registered component, not through a chooser.
        assertEquals(2000, mail.requestCode);
        assertEquals(gmail, mail.intent.getComponent());
        assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("<title_feedback>", mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.intent.getStringExtra(Intent.EXTRA_TEXT);
        // The failure message is the whole body, which must hold the model line and end with the
        // feedback text and two newlines.
        assertTrue(body, body.contains("Model:") && body.endsWith("<text_feedback>\n\n"));
    }

    @Test
    public void outsideActionsStartTheirIntents() {
        NativeUtil.gotoGooglePlay("https://play.google.com/store/apps/details?id=com.example.game");
        // The https link passed in comes back as the same link over http.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(game).getNextStartedActivity().getDataString()); // no store app here

        NativeUtil.mailToSupport("help@example.com");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The support mail arrives wrapped in a chooser, with the real intent under EXTRA_INTENT;
        // its data is a bare mailto: that holds no address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UDID: "));

        // restartApp schedules an alarm whose pending intent relaunches AppActivity, then kills
        // its own process, which ShadowProcess records instead of dying.
        NativeUtil.restartApp();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
