/*
 * Checks a remote server for the newest app version and either signals the login screen or starts
 * a forced update. tryGetServerVersion shows a loading dialog, then a worker thread asks the "cn"
 * server and falls back to "hk". getNewVersion also writes that server's download address into the
 * shared urls.updataDownUrl, which alert_UpdateDialog reads later, so the version lookup must run
 * first. A version equal to global.packageVersionCode sends a message to LoginActivity.mHandler, a
 * different one opens the update dialog, and an empty result shows the failure dialog.
 */
package com.calnotix.video.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calnotix.video.R;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;
import com.calnotix.video.user.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class UpdateVersion {

    /**
     * The dialog is posted to the UI thread, and the blocking network lookup runs on a new thread
     * so the caller returns at once.
     */
    public static void tryGetServerVersion(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CommonDialog.showLoadDialog(activity, R.string.dialog_tip17);
            }
        });
        Thread t = new Thread() {
            public void run() {
                // getNewVersion returns "" rather than null on any failure, so trim() is safe
                // here, and an empty string means neither server gave a version.
                String newVersionCode = getNewVersion().trim();
                CommonDialog.hideLoadDialog();
                if (newVersionCode != null && !newVersionCode.equals("")) {
                    // The comparison is exact text after trimming: "1.2.0" against "1.2.0"
                    // matches, but "1.2" against "1.2.0" counts as a new version and opens the
                    // update dialog.
                    if (newVersionCode.equals(global.packageVersionCode.trim())) {
                        // The message carries no what or obj, so the handler only learns that the
                        // installed version is current.
                        Message msg = LoginActivity.mHandler.obtainMessage();
                        LoginActivity.mHandler.sendMessage(msg);
                    } else {
                        alert_UpdateDialog(newVersionCode, activity);
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            CommonDialog.failDialog(activity);
                        }
                    });
                }
            }
        };
        t.start();
    }

    /**
     * If cn returns "" and hk returns "2.1", the result is "2.1" and updataDownUrl becomes
     * updataHkUrl + getUpdataDownUrl(). If both return "", "" is returned and updataDownUrl keeps
     * its previous value.
     */
    private static String getNewVersion() {
        String result = "";
        String newVersion = getupdataversion("cn");

        Log.d("cn---服务器版本号","---"+newVersion);

        if (newVersion == null || newVersion.equals("")) {
            newVersion = getupdataversion("hk");

            Log.d("hk---服务器版本号","---"+newVersion);

            if (newVersion == null || newVersion.equals("")) {

            } else {
                result = newVersion;
                urls.updataDownUrl = urls.updataHkUrl + urls.getUpdataDownUrl();
            }
        } else {
            result = newVersion;

            urls.updataDownUrl = urls.updataCnUrl + urls.getUpdataDownUrl();
        }
        return result;

    }

    /**
     * Only the first line of the response is read, and it is expected to be a JSON array whose
     * first element holds apkData.versionName. An area other than "cn" or "hk" leaves the URL
     * empty, so new URL throws. That exception, like a network error, is caught below, and "" is
     * returned.
     */
    private static String getupdataversion(String area) {
        String newversion = "";
        try {

            String versionurl = "";

            if (area.equals("cn")) {
                versionurl = urls.updataCnUrl + urls.getOutputJson();
            } else if (area.equals("hk")) {
                versionurl = urls.updataHkUrl + urls.getOutputJson();
            }

            Log.d("更新检测连接","---"+versionurl);

            URL url = new URL(versionurl);

            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String temp = reader.readLine();


            try {

                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonArray array = parser.parse(temp).getAsJsonArray();
                JsonObject output = array.get(0).getAsJsonObject();

                newversion = output.get("apkData").getAsJsonObject().get("versionName").getAsString();

                Log.d("newVersion",newversion);

            } catch (Exception e) {
                // 解析失败时直接从原始文本中截取版本号
                int start = temp.indexOf("versionName") + 14;
                // The offset 14 skips the 11 letters of versionName plus the three characters
                // quote, colon, quote. For ..."versionName":"1.3.0",... this yields 1.3.0. If the
                // key is absent, indexOf gives -1, start becomes 13, and the result is "".
                newversion = start < 14 ? "" : temp.substring(start, temp.indexOf("\"", start));
                Log.d("newVersion e",newversion);
            }




            Log.d("newVersion",newversion);

            reader.close();
            return newversion;
        } catch (Exception e) {

            return "";
        }
    }


    /**
     * Shows the forced update dialog with the custom layout and downloads from urls.updataDownUrl.
     * The APK is saved under /sdcard/VideoCollector/ with the name updataapk_ plus the version.
     */
    private static void alert_UpdateDialog(final String version, final Activity activity) {

        UpdateAppUtils.init(activity);


        UpdateConfig updateConfig = new UpdateConfig();

        updateConfig.setCheckWifi(false);                  //是否只在wifi下下载
        updateConfig.setForce(true);                       //是否强制更新
        updateConfig.setDebug(true);                       //是否debug模式
        updateConfig.setShowDownloadingToast(false);       //当使用不自定义模式 下载时是否弹出toast 显示下载进度
        updateConfig.setNeedCheckMd5(false);               //是否需要检查md5
        updateConfig.setApkSavePath("/sdcard/VideoCollector/");//设置保存路径
        updateConfig.setApkSaveName("updataapk_" + version);//保存名称
        updateConfig.setAlwaysShowDownLoadDialog(true);    //是否总是显示下载对话框

        UiConfig uiConfig = new UiConfig();

        uiConfig.setUiType("CUSTOM");                                               //自定义
        uiConfig.setCustomLayoutId(R.layout.view_update_dialog_custom);             //自定义弹出布局
        uiConfig.setUpdateBtnText(activity.getResources().getString(R.string.update_now));                             //自定义布局中 升级按钮的文字
        uiConfig.setDownloadingBtnText(activity.getResources().getString(R.string.downloading));

        UpdateAppUtils.getInstance()
                .apkUrl(urls.updataDownUrl)
                .uiConfig(uiConfig)
                .updateTitle(activity.getResources().getString(R.string.update_title))
                .updateContent(activity.getResources().getString(R.string.update_content))
                .updateConfig(updateConfig)
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onDownload(int progress) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A null error ends the callback without deleting anything or showing a
                        // toast.
                        if (e==null){

                            return;
                        }

                        // This path must match the save path and name set in updateConfig, with
                        // the .apk suffix added, or the partial download is not found.
                        File file = new File("/sdcard/VideoCollector/updataapk_" + version+".apk");

                        if (file.exists()==false) {

                            return;
                        }
                        // Both branches call delete(), so a directory at this path is also passed
                        // to delete().
                        if (file.isFile()) {
                            file.delete();
                        }else {
                            file.delete();
                        }

                        // The toast is posted through runOnUiThread, and any exception it throws
                        // is ignored so the error callback finishes.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    utils.toast(activity, R.string.dialog_tip18, "short");
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }).update();
    }





}
