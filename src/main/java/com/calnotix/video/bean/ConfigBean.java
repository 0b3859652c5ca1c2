/*
 * Mutable holder of configuration values. Each value is kept as an unparsed String that starts as
 * null, and no setter validates or converts its input.
 */
package com.calnotix.video.bean;

public class ConfigBean {
    private String pos;
    private String startDate;
    private String dieDate;
    private String projectType;
    private String picturePixels;
    private String checkImageTimePeriodStr;
    private String checkImageInfo;
    private String imageFormat;

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Accessor names don't match the fields: getPicturepixels and setPicturepixels work on
     * picturePixels, getCheckImage_TimePeriodStr on checkImageTimePeriodStr, and getPOS on pos.
     */
    public String getPicturepixels() {
        return picturePixels;
    }

    public void setPicturepixels(String picturepixels) {
        this.picturePixels = picturepixels;
    }

    public String getCheckImageInfo() {
        return checkImageInfo;
    }

    public void setCheckImageInfo(String checkImageInfo) {
        this.checkImageInfo = checkImageInfo;
    }

    public String getCheckImage_TimePeriodStr() {
        return checkImageTimePeriodStr;
    }

    public void setCheckImage_TimePeriodStr(String checkImage_TimePeriodStr) {
        this.checkImageTimePeriodStr = checkImage_TimePeriodStr;
    }

    public String getPOS() {
        return pos;
    }

    public void setPOS(String POS) {
        this.pos = POS;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getDieDate() {
        return dieDate;
    }

    public void setDieDate(String dieDate) {
        this.dieDate = dieDate;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }
}
