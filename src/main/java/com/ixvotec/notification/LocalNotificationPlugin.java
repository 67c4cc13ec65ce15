/*
 * Schedules and cancels alarm-driven local notifications. Each scheduling call parses the push id
 * into an int request code and packs title, content and that code into a broadcast intent aimed at
 * LocalNotificationReceiver. It then registers the intent with AlarmManager at an RTC wakeup time
 * and persists the id through UserDefaults. cancelAll rebuilds matching PendingIntents for a fixed
 * range of request codes so AlarmManager can drop them, then clears every shown notification. All
 * calls need AppActivity.getActivityRef() to return a live activity.
 */
package com.ixvotec.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixvotec.tile2.ui.AppActivity;
import com.alvolor.helpers.PendingIntentHelper;
import com.alvolor.sharedlibs.core.UserDefaults;

public class LocalNotificationPlugin {
    /**
     * Lowest request code cleared by cancelAll, and the receiver's fallback request code when the
     * extra is missing.
     */
    static final int DEFAULT_ID = 100;
    /**
     * With the loop bound's extra +1, cancelAll clears codes 100 through 110, eleven in all.
     */
    static final int notificationTemplateCount = 10;

    private final static String PREFERENCES_CURRENT_ID = "PianoTiles2_local_notification_current_id";
    private static int currentId;

    public static void addLocalNotification(final int time, final String title, final String content, final String pushId)
    {
        try {
            Activity activity = AppActivity.getActivityRef();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // pushId must parse as an int; a non-numeric id throws NumberFormatException, which is
            // caught below, so nothing is scheduled.
            currentId = Integer.parseInt(pushId);
            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("requestCode", currentId);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, currentId ,intent, PendingIntentHelper.getMutability());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // time is in seconds, e.g. 3600 fires one hour from now; the 1000L widens the
                // product to long so large delays don't overflow int. setAndAllowWhileIdle lets
                // the alarm fire during Doze on API 23+.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000L, pendingIntent);
            }
            UserDefaults.putInt(PREFERENCES_CURRENT_ID, currentId);
            UserDefaults.synchronize();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * time is a delay in milliseconds from now, since an int can't hold a wall-clock time in
     * milliseconds; interval is the repeat period in milliseconds.
     */
    public static void addRepeatingNotification(String title, String content, final String pushId, final int time, final int interval){
        try {
            Activity activity = AppActivity.getActivityRef();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            currentId = Integer.parseInt(pushId);
            Intent intent = new Intent(activity, LocalNotificationReceiver.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("requestCode", currentId);
            int mutability;

            // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone, which swaps in the new extras of a matching PendingIntent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mutability = PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT;
            }
            else{
                mutability = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Here time is added as milliseconds, e.g. time 60000 with interval 86400000 first
            // fires a minute from now, then daily.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, interval, PendingIntent.getBroadcast(activity, currentId, intent, mutability));
            UserDefaults.putInt(PREFERENCES_CURRENT_ID, currentId);
            UserDefaults.synchronize();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public static void cancel(int templateId)
    {
        Activity activity = AppActivity.getActivityRef();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        int mutability;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mutability = PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else{
            mutability = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Extras are not part of PendingIntent matching, so an intent with only the receiver class
        // and the same request code finds the alarm set by either add method.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, templateId, intent, mutability);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelAll()
    {
        // cancel all the alarm
        for (int i = DEFAULT_ID; i < (DEFAULT_ID + notificationTemplateCount + 1); i++){
            // Only codes 100 to 110 are cancelled; alarms scheduled under other push ids stay
            // registered.
            LocalNotificationPlugin.cancel(i);
        }
        // cancel all the notification in notification center.
        android.app.NotificationManager nMgr = (android.app.NotificationManager)AppActivity.getActivityRef().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        // The in-memory id is reset to 100 while the stored value becomes 0, so the two differ
        // after this call.
        currentId = DEFAULT_ID;
        UserDefaults.putInt(PREFERENCES_CURRENT_ID, 0);
        UserDefaults.synchronize();
    }
}
