/*
 * Returns the device's ANDROID_ID string, read from the secure system settings through the
 * context's content resolver.
 */
package com.calnotix.video.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {
    /**
     * 获取设备的 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
