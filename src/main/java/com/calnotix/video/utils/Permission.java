/*
 * Gets camera and storage access at startup and, once it is granted, runs file.initDirs and
 * file.tryGetDeviceId. When the API level is not 26, the HiPermission library asks for the
 * permissions and the setup runs from its onFinish callback. On API level 26, access is probed by
 * opening the camera. The probe stores the camera parameters in a static field that the resolution
 * check then reads. When the probe fails, a dialog that can't be cancelled sends the user to
 * system settings through JumpPermissionManagement.
 */
package com.calnotix.video.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.video.R;
import com.calnotix.video.common.file;
import com.calnotix.video.common.utils;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class Permission {
    /**
     * Null until isCameraPermission first succeeds. After that it holds the parameters of the
     * camera Camera.open() returns, the first back-facing one. Only read after a successful probe.
     */
    private static Camera.Parameters mParameters;

    public static void getPermission(final AppCompatActivity activity, final Context context) {
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", R.drawable.permission_ic_storage));
        permissonItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE));
        permissonItems.add(new PermissionItem(Manifest.permission.CAMERA, "", R.drawable.permission_ic_camera));
        // Build.VERSION.SDK is a string, so it is parsed. The Integer result is unboxed and
        // compared to VERSION_CODES.O, which is 26, so only API level 26 takes the camera-probe
        // branch.
        if(Integer.valueOf(Build.VERSION.SDK)!=Build.VERSION_CODES.O)
        {
            HiPermission.create(context)
                    .permissions(permissonItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                            Log.i("HiPermission", "onClose");
                        }

                        @Override
                        public void onFinish() {
                            // The directory and device-id setup runs only here. onClose and onDeny
                            // just log, so when the user denies a permission the setup is skipped.
                            Log.i("HiPermission", "所有权限申请完成");
                            file.initDirs(context);
                            file.tryGetDeviceId(context);

                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i("HiPermission", "onDeny");
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i("HiPermission", "onGuarantee");
                        }
                    });
        }

        else {
            if (isCameraPermission(context)) {
                List<Camera.Size> list = mParameters.getSupportedPictureSizes();
                boolean isEightMillionPixels = false;
                for (int i = 0; i < list.size(); i++) {
                    // Passes when any supported picture size is strictly larger than 1920x1080 in
                    // either orientation. 2560x1440 and 1440x2560 pass, while 1920x1080 itself
                    // fails because both comparisons are strict. The loop keeps going after a
                    // match; the result is the same.
                    if ((list.get(i).width > 1920 && list.get(i).height > 1080) || (list.get(i).width > 1080 && list.get(i).height > 1920)) {
                        isEightMillionPixels = true;
                    }
                }
                //提示摄像头分辨率不满足要求
                if (!isEightMillionPixels) {
                    // When no size passes, the user gets a toast and the setup is not run.
                    utils.toast(context, R.string.toast_tip28, "long");
                }else{
                    file.initDirs(context);
                    file.tryGetDeviceId(context);
                }
            } else {
                //请授权软件使用摄像机,存储等权限
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("请授权软件使用摄像机,文件存储等权限");
                builder.setMessage("选择ok->跳转到系统设置->选择权限->开启");
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button is the only way to close the dialog, since it can't be
                        // cancelled.
                        JumpPermissionManagement.GoToSetting(activity);
                    }
                });
                builder.create().show();
            }
        }

    }

    /**
     * 针对8.0一些机型，通过打开摄像头检测是否有摄像头权限，
     * 同时保存摄像头参数。
     */
    public static boolean isCameraPermission(Context context) {
        boolean isCapture = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            isCapture = true;
            // mParameters is saved before setParameters runs, so a failure in setParameters still
            // leaves it updated even though the method then returns false.
            mParameters = parameters;
            // The parameters just read are written back unchanged. An exception from open,
            // getParameters or setParameters counts as no access.
            camera.setParameters(parameters);
        } catch (Exception e) {
            isCapture = false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return isCapture;
    }

    /**
     * Applies the same probe and resolution rule as the API-26 branch, but on every API level, and
     * reports the outcome. It returns false after showing the settings dialog or the
     * low-resolution toast, and true only after the directory and device-id setup has run.
     */
    public static boolean checkPermissionBack(Context context, AppCompatActivity activity) {
        if (!isCameraPermission(context)) {
            //请授权软件使用摄像机,存储以等权限
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("请授权软件使用摄像机,文件存储以等权限");
            builder.setMessage("选择ok->跳转到系统设置->选择权限->开启");
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JumpPermissionManagement.GoToSetting(activity);
                }
            });
            builder.create().show();
            return false;
        } else {
            List<Camera.Size> list = mParameters.getSupportedPictureSizes();
            boolean isEightMillionPixels = false;
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).width > 1920 && list.get(i).height > 1080) || (list.get(i).width > 1080 && list.get(i).height > 1920)) {
                    isEightMillionPixels = true;
                }
            }
            //提示摄像头分辨率不满足要求
            if (!isEightMillionPixels) {
                utils.toast(context, R.string.toast_tip28, "long");
                return false;
            }else{
                file.initDirs(context);
                file.tryGetDeviceId(context);
                return true;
            }
        }
    }


}
