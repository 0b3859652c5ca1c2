/*
 * Returns the path of the first storage volume that is removable, mounted and has a directory, or
 * null when no volume matches.
 */
package com.calnotix.video.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageUtils {
    /**
     * 获取外置SD卡路径，没有时返回 null
     */
    public static String getSDCardDir(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : sm.getStorageVolumes()) {
            // Volumes mounted read-only fail the MEDIA_MOUNTED check and are skipped.
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                return volume.getDirectory().getPath();
            }
        }
        return null;
    }
}
