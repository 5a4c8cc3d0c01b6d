/*
 * Posts auto-cancelling notifications through the system NotificationManager. showNotification
 * delegates to showNotificationWithIntent with no intent and the app icon. Each post takes the
 * next value of a static counter as its id, so successive posts stack instead of replacing one
 * another.
 */
package org.peltevia.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Starts at 0 in each process and rises by one after every post.
     */
    private static int notificationId = 0;

    public static void showNotification(Context context, CharSequence title, CharSequence text)
    {
        showNotificationWithIntent(context, title, text, null, -1);
    }

    public static void showNotificationWithIntent(Context context, CharSequence title, CharSequence text, Intent intent, int iconId )
    {
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        // The ticker joins title and text with one space, so "Done" and "3 files" give "Done 3
        // files".
        String tickerText = title + " " + text;

        // A null intent leaves the notification without a content intent, so a tap has no activity
        // to open.
        PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentIntent(contentIntent)
            .setContentText(text)
            .setTicker(tickerText)
            .setWhen(when);
        // -1 means the app's icon; showNotification always passes -1.
        builder.setSmallIcon(iconId != -1 ? iconId : context.getApplicationInfo().icon);
        Notification notification = builder.build();
        mNotificationManager.notify(notificationId, notification);

        notificationId ++;
    }

}
