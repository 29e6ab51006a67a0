/*
 * Turns a fired alarm broadcast into a posted notification. The broadcast's id and content extras
 * become the notification id and text, while the title, icon and tap target come from SparkTools.
 */
package com.beldelin.spark;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm scheduled by SparkTools.AddLocalNotification and posts its notification
 * under the alarm's id. A tap opens the main activity.
 */
public class SparkLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an id extra uses 0.
        int id = intent.getIntExtra("id", 0);
        String content = intent.getStringExtra("content");
        Intent launchIntent = new Intent();
        launchIntent.setClassName(context, SparkTools.GetMainActivityName(context));
        // The id doubles as the request code, so each notification id has its own PendingIntent,
        // and FLAG_UPDATE_CURRENT reuses an existing one with that code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = SparkTools.BuildNotification(
            context, SparkTools.GetSmallIcon(context), SparkTools.GetDisplayName(context), content, pendingIntent);
        // BuildNotification gives null below Honeycomb, and then nothing is posted.
        if (notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again under the same id replaces the earlier notification with that id.
            notificationManager.notify(id, notification);
        }
    }
}
