/*
 * Process-wide startup, before any activity runs: registers the notification channel, then
 * initialises the URL set from global.serverVersion, then calls utils.getAppVersionCode.
 */
package com.calnotix.video;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;

public class myApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        createNotificationChannel();

        urls.initUrls(global.serverVersion);

        utils.getAppVersionCode(this);
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; on older versions this does nothing. Notifications must
        // use the id "Video299" to land here, and re-registering on each start is allowed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "Video299";
            String notification = "VideoCollector";
            String description = "Video notification";

            NotificationChannel channel = new NotificationChannel(id, notification, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);

            channel.setShowBadge(true);

            //获取通知管理器，创建通道
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

}
