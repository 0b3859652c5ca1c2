/*
 * Stand-in for the UpdateAppUtils library (model package), which no registry here serves.
 * Written from the app's calls alone: where the apk is saved and whether the update is forced;
 * the other settings tune the library's own behaviour and are only kept.
 */
package model;

public class UpdateConfig {
    private boolean checkWifi;
    private boolean force;
    private boolean debug;
    private boolean showDownloadingToast;
    private boolean needCheckMd5;
    private boolean alwaysShowDownLoadDialog;
    private String apkSavePath = "";
    private String apkSaveName = "";

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setShowDownloadingToast(boolean showDownloadingToast) {
        this.showDownloadingToast = showDownloadingToast;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public void setAlwaysShowDownLoadDialog(boolean alwaysShowDownLoadDialog) {
        this.alwaysShowDownLoadDialog = alwaysShowDownLoadDialog;
    }
}
