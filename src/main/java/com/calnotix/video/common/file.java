/*
 * Holds the fixed storage root and settings path plus two mutable directory strings, and offers
 * helpers that create the app's folders, save the language, delete a directory tree and store the
 * device id in global.phoneId.
 */
package com.calnotix.video.common;

import android.content.Context;

import com.calnotix.video.utils.CommUtil;

import java.io.File;

public class file {
    /**
     * 当天的数据目录
     */
    public static String DATEDIR = "";

    /**
     * 当前用户的数据目录，录像保存在这里
     */
    public static String UIDDIR = "";

    public static final String ROOTDIR = "/sdcard/VideoCollector/";
    public static final String SETTINGFILE = ROOTDIR + "config/setting.txt";

    /**
     * 保存语言设置
     * @param language cn 或 en
     */
    public static void writeSettingFile(String language) {
        // The config folder is created first so the settings file has a parent.
        fileUtil.tryCreateDir(ROOTDIR + "config");
        fileUtil.writeStrToLocalFile(language, SETTINGFILE);
    }

    /**
     * 删除目录及目录下的全部文件
     * @param path 目录
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Subfolders are emptied recursively first, since File.delete fails on a
                    // non-empty directory; the final delete of path itself decides the result, and
                    // a missing path gives false.
                    deleteDirectory(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * 创建软件使用的目录
     */
    public static void initDirs(Context context) {
        // The empty entry makes ROOTDIR itself before its subfolders.
        String[] dirs = {"", "config", "log", "allVideo", "zips", "Images"};
        for (String dir : dirs) {
            fileUtil.tryCreateDir(ROOTDIR + dir);
        }
    }

    /**
     * 获取设备唯一id
     */
    public static void tryGetDeviceId(Context context) {
        global.phoneId = CommUtil.GetPhoneID(context);
    }
}
