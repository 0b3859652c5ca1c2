/*
 * Gathers static helpers for the UI and device: a toast from a string resource, storing the app
 * version and saved language into global, applying that language to the app's resources, free
 * storage in MB, and the device's IPv4 address. getLanguage reads the setting and then calls
 * setLanguage, so a saved choice takes effect when it runs.
 */
package com.calnotix.video.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class utils {

    /**
     * toast提示
     * @param length long 为长提示，其他为短提示
     */
    public static void toast(Context context, int resId, String length) {
        // Any length other than "long", null included, gives a short toast.
        Toast.makeText(context, context.getResources().getString(resId),
                "long".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取app版本
     */
    public static void getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stores the version name string from the package info.
            global.packageVersionCode = info.versionName;
        } catch (Exception e) {
            Log.e("getAppVersionCode", e.toString());
        }
    }

    /**
     * 设置语言，cn 中文，en 英文
     */
    public static void setLanguage(Context context) {
        // Any value other than "en" falls back to simplified Chinese.
        Locale locale = "en".equals(global.language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 读取保存的语言设置
     */
    public static void getLanguage(Context context) {
        String language = fileUtil.readFileStr(file.SETTINGFILE);
        // A null or blank read leaves global.language as it was; otherwise the trimmed text is
        // kept.
        if (language != null && !language.trim().equals("")) {
            global.language = language.trim();
        }
        setLanguage(context);
    }

    /**
     * 获取可用存储空间（单位 MB）
     */
    public static long getAvailMemory() {
        StatFs statFs = new StatFs("/sdcard");
        // Free blocks times block size gives bytes, then two divisions by 1024 give whole MB; e.g.
        // 1000 blocks of 4096 bytes is 4096000 bytes, which truncates to 3 MB.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024L / 1024L;
    }

    /**
     * 获取设备IP地址
     */
    public static String getIPAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // Zero is treated as no Wi-Fi address, so the code falls through to scanning the
            // network interfaces.
            if (ip != 0) {
                // The int holds the first octet in its lowest byte, so shifts of 8, 16 and 24 give
                // the rest; e.g. 0x0100A8C0 becomes 192.168.0.1.
                return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address found on any interface is returned; IPv6
                    // addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("getIPAddress", e.toString());
        }
        // An empty string means nothing was found or an exception occurred.
        return "";
    }
}
