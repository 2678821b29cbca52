/*
 * Posts notifications that open an Intent when tapped, through one shared NotificationManager. The
 * instance is created lazily and keeps the application context's manager, not the first caller's
 * context.
 */
package com.core.lib.utils.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知栏提示。
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "lib_notification";
    private static NotificationUtil mInstance;

    private final NotificationManager mNotificationManager;

    private NotificationUtil(Context context) {
        mNotificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationUtil(context);
        }
        return mInstance;
    }

    /** 显示一条通知，点击打开 openIntent，点击后自动消失 */
    @SuppressWarnings("deprecation")
    public void showNotification(Context context, int iconRes, int notifyId, String title,
            String content, Intent openIntent) {
        // notifyId doubles as the request code, so different ids do not share a PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, openIntent, flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26, notifications need a channel. It is created once and named after the
            // first title; later titles leave the name unchanged.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // Posting again with the same notifyId replaces the earlier notification.
        mNotificationManager.notify(notifyId, builder.build());
    }
}
