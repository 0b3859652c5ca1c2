/*
 * Posts one status-bar notification with the app icon, the fixed title "VideoCollector", the text
 * argument as body and the title argument as ticker, using default sound, vibration and lights.
 */
package com.calnotix.video.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.calnotix.video.R;

public class Notification {
    /**
     * 最简单的消息通知栏显示,带声音响铃
     *
     * @param context
     * @param text  通知内容
     * @param title 通知的ticker文字
     */
    public static void message(Context context, String text, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_app);
        String notificationChannelId = "Video299";
        /**Android8.0之后对通知进行了更改，需要加入channelId*/
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId);
        builder.setContentTitle("VideoCollector").setContentText(text)
                .setTicker(title).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_app)
                .setLargeIcon(largeIcon)
                .setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND)
                .setAutoCancel(true);
        // The id is fixed at 1, so each call replaces the previous notification instead of adding
        // another. Because of setAutoCancel, a tap dismisses it.
        notificationManager.notify(1, builder.build());

    }
}
