/*
 * Stand-in for the UpdateAppUtils library (model package), which no registry here serves.
 * Written from the app's calls alone: the app's own dialog layout and the texts of its button.
 */
package model;

public class UiConfig {
    private String uiType = "";
    private int customLayoutId;
    private String updateBtnText = "";
    private String downloadingBtnText = "";

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setCustomLayoutId(int customLayoutId) {
        this.customLayoutId = customLayoutId;
    }

    public int getCustomLayoutId() {
        return customLayoutId;
    }

    public void setUpdateBtnText(String updateBtnText) {
        this.updateBtnText = updateBtnText;
    }

    public String getUpdateBtnText() {
        return updateBtnText;
    }

    public void setDownloadingBtnText(String downloadingBtnText) {
        this.downloadingBtnText = downloadingBtnText;
    }

    public String getDownloadingBtnText() {
        return downloadingBtnText;
    }
}
