/*
 * Checks local notifications scheduled through NativeUtil against Robolectric's AlarmManager and
 * NotificationManager shadows, and remind notifications from NotificationUtil whose tap intents
 * reach the game. setUp builds the game, reports a page that is not a main one, drains pending
 * notification actions and clears recorded calls, so each test sees only its own. A remind tap
 * starts or re-enters the activity, and its action reaches the game as a push call once the game
 * is on a main page: when it changes to one, or shortly after the tap when it already is.
 */
package com.ixvotec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ShadowNativeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications and remind notifications with their tap actions. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvotec.util", shadows = ShadowNativeUtil.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    /**
     * Written in full because this package has its own NotificationManager class.
     */
    private final android.app.NotificationManager shown =
            (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The running game, kept so a tap can be delivered to it as a new intent.
     */
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        NativeUtil.notifyUIChange(4); // in a song, not on a main page
        NotificationManager.getInstance().checkNotification(); // nothing left pending
        ShadowNativeUtil.reset();
    }

    @After
    public void tearDown() {
        ShadowNativeUtil.reset();
    }

    /** What the game was told to open, in order. */
    private static List<String> notifyCalls() {
        List<String> pushes = new ArrayList<>();
        // Copies the list first so calls added while filtering cannot disturb the loop.
        for (String call : new ArrayList<>(ShadowNativeUtil.calls)) {
            if (call.startsWith("push")) {
                pushes.add(call);
            }
        }
        return pushes;
    }

    @Test
    public void localNotificationsAreScheduledPostedAndCancelled() {
        long now = System.currentTimeMillis();
        // The delay is in seconds, so 60 gives a trigger at now plus 60000 ms, checked within a
        // second; the text comes before the title, and the string ID becomes the posted
        // notification's ID.
        NativeUtil.SetLocalNotification(60, "Your songs miss you", "Come back", "101");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);

        // The alarm goes off: the receiver posts the game's title and text, opening the game.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(shown).getNotification(101);
        assertNotNull(notification);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your songs miss you", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(context, AppActivity.class), tap.getComponent());
        // The tap intent marks the launch as local_notification.
        assertEquals("local_notification", tap.getStringExtra("appLaunchType"));

        NativeUtil.CancelLocalNotification(101);
        // Cancelling with the same ID as a number removes its alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // Repeating alarm: first trigger 5000 ms ahead, then every 86400000 ms.
        NativeUtil.SetUpRepeatingLocalNotification("Daily gift", "Gift", "102", 5000, 86400000);
        NativeUtil.SetLocalNotification(3600, "Energy full", "Energy", "103");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The repeating alarm is the next one due, since 5 s comes before the one-hour alarm.
        assertEquals(86400000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(now + 5000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        NativeUtil.CancelAllLocalNotification();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // No notification is left shown either.
        assertEquals(0, shadowOf(shown).size());
    }

    @Test
    public void remindNotificationOpensTheGameWithItsAction() {
        // Remind notification with the music-list action and parameter 3; the game is expected to
        // hear pushTabNotify:2 for it.
        NotificationUtil.showNotification(context, NotificationUtil.NOTIFY_ACTION_JUMP_MUSIC_LIST, null,
                "New songs", "Play them now", "3", null);
        Notification notification = shadowOf(shown).getNotification(NotificationUtil.NOTIFICATION_ID_REMIND_MESSAGE);
        assertEquals("New songs", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // The game starts from the tap; the action waits until the game shows a main page.
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        // After the start has run, nothing is pushed while the reported page is not a main one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifyCalls().size());
        // Reporting page 0 hands over the waiting action at once.
        NativeUtil.notifyUIChange(0);
        assertEquals(Arrays.asList("pushTabNotify:2"), notifyCalls());
    }

    @Test
    public void tapWhileOnAMainPageIsHandedOnShortlyAfter() {
        // Page 1 is reported, so the action does not wait for a page change.
        NativeUtil.notifyUIChange(1);
        NotificationUtil.showNotification(context, NotificationUtil.NOTIFY_ACTION_OPEN_COIN_DIALOG, null,
                "Coins", "Sale", "4", null);
        Intent tap = shadowOf(shadowOf(shown).getNotification(NotificationUtil.NOTIFICATION_ID_REMIND_MESSAGE)
                .contentIntent).getSavedIntent();

        // The running game (single task) gets the tap as a new intent.
        game.newIntent(tap);
        // Nothing is handed on at once; 300 ms of looper time lets the delayed hand-over run.
        assertEquals(0, notifyCalls().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("pushDialogNotify:1"), notifyCalls());
    }
}
