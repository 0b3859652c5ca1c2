/*
 * Holds one upload entry as three strings: a date directory name, a status and an uploaded count,
 * each read and written only through its getter and setter.
 */
package com.calnotix.video.bean;

public class UploadBean {
    private String itemName;//日期目录
    private String itemStatus;//状态
    /**
     * The count is kept as a string, not a number.
     */
    private String itemUploadadNumber;//已上传数量

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getItemUploadadNumber() {
        return itemUploadadNumber;
    }

    public void setItemUploadadNumber(String itemUploadadNumber) {
        this.itemUploadadNumber = itemUploadadNumber;
    }
}
