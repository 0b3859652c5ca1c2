/*
 * Opens the system app-details settings screen for this app, named by a package URI built from the
 * activity's package name.
 */
package com.calnotix.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class JumpPermissionManagement {
    /**
     * 跳转到系统设置中本应用的权限页面
     */
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
