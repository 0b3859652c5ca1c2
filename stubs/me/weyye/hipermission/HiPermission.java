/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry here serves.
 * Written from the app's calls alone: checks each permission, asks the Activity for the missing ones
 * and reports through PermissionCallback (onFinish only when all are granted).
 */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    public static final int REQUEST_CODE = 0x0A;

    private final Context mContext;
    private List<PermissionItem> mItems = new ArrayList<>();

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        mItems = items;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            String permission = mItems.get(i).permission;
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                denied.add(permission);
                callback.onDeny(permission, i);
            }
        }
        if (denied.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (mContext instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) mContext, denied.toArray(new String[0]), REQUEST_CODE);
        }
        callback.onClose();
    }
}
