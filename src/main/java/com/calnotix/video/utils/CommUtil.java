/*
 * Static helpers with no shared state: free space on the data partition, millisecond-to-text time
 * formatting, MD5 hex digests, a device id cached in a text file on external storage, a
 * bounding-box test that yields an AreaEnum, a debuggable-build check, and a map from EncryptType
 * to a MessageDigest algorithm name. GetPhoneID relies on stringToMD5 to produce the string it
 * stores.
 */
package com.calnotix.video.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Environment;
import android.os.StatFs;

import com.calnotix.video.common.fileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommUtil {

    // 获取数据分区空闲存储大小（单位 G）
    public static String GetSDCardMomery() {
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        // Available blocks times block size gives bytes, and the three integer divisions truncate,
        // so 1.9 GiB free yields "1G" and anything under 1 GiB yields "0G".
        long availableGb = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024L / 1024L / 1024L;
        return availableGb + "G";
    }

    // 时间转换
    public static String ConvertLongDataTimeStr(long millis) {
        Date date = new Date(millis);
        // 日 is not a pattern letter, so it is copied literally after the day; formatting uses the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd日 HH:mm:ss");
        return format.format(date);
    }

    // md5 转换
    public static String stringToMD5(String str) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for(int index = 0; index < hash.length; ++index) {
            byte b = hash[index];
            // Masking with 255 maps the signed byte to 0–255, and values below 16 get a leading
            // zero so every byte gives two hex digits, e.g. 10 becomes "0a" and -1 becomes "ff".
            if((b & 255) < 16) {
                hex.append("0");
            }

            hex.append(Integer.toHexString(b & 255));
        }

        String result = hex.toString();
        int length = result.length();

        // 左侧补 0 至 32 位
        for(int pad = 0; pad < 32 - length; ++pad) {
            result = "0" + result;
        }

        return result;
    }

    // 获取唯一id
    public static String GetPhoneID(Context context) {
        String phoneId = "";
        String saved = fileUtil.readFileStr("/sdcard/VideoCollector/config/SystemDeviceId.txt");
        // An absent or empty cache file leads to hashing the device id and writing it, so later
        // calls return the stored string while the file exists.
        if(saved == null || "".equals(saved)) {
            String deviceId = DeviceIdUtils.getDeviceId(context);
            phoneId = stringToMD5(deviceId);
            fileUtil.writeStrToLocalFile(phoneId, "/sdcard/VideoCollector/config/SystemDeviceId.txt");
        }
        else {
            phoneId = fileUtil.readFileStr("/sdcard/VideoCollector/config/SystemDeviceId.txt");
        }

        return phoneId;
    }

    // 定位判断是否在中国
    public static AreaEnum PtIsInChina(Location location) {
        // Inclusive box test with latitude 4 to 53 and longitude 73 to 135; a point at latitude 60
        // gives HomeInForeign.
        return location.getLatitude() >= 4.0D && location.getLatitude() <= 53.0D && location.getLongitude() >= 73.0D && location.getLongitude() <= 135.0D?AreaEnum.HomeInChina:AreaEnum.HomeInForeign;
    }

    //判断是否为debug版本
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // 获取加密算法名称 MD5、SHA1、SHA256
    public static String getEncryptStr(EncryptType type) {
        switch(type) {
            case MD5:
                return "MD5";
            case SHA1:
                return "SHA-1";
            case SHA256:
                return "SHA-256";
            default:
                return "";
        }
    }

    // 常量
    public enum AreaEnum {
        HomeInChina,
        HomeInForeign,
        All,
        None
    }

    // 常量
    public enum EncryptType {
        MD5,
        SHA1,
        SHA256
    }
}
