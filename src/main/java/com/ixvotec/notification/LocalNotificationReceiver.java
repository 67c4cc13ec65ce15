/*
 * Turns each alarm broadcast scheduled by LocalNotificationPlugin into a visible notification,
 * using the alarm's request code both for the tap PendingIntent and as the notification id passed
 * to Utilities.
 */
package com.ixvotec.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.util.Utilities;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("content");
        // A broadcast without the extra falls back to 100.
        int requestCode = intent.getIntExtra("requestCode", LocalNotificationPlugin.DEFAULT_ID);
        PendingIntent pendingIntent = Utilities.getInstance().getNotificationPendingIntent(context, "local_notification", requestCode);
        Utilities.buildNotification(context, title, message, pendingIntent, requestCode);
    }
}
