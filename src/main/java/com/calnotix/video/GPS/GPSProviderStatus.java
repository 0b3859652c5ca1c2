/*
 * Integer codes passed to UpdateGPSProviderStatus; they are plain ints, so callers compare them by
 * value and any int type-checks.
 */
package com.calnotix.video.GPS;

public class GPSProviderStatus {
    public static final int GPS_ENABLED = 0;  //gps可用
    public static final int GPS_DISABLED = 1;  //gps不可用
    public static final int GPS_OUT_OF_SERVICE  = 2;  //gps服务终端
    public static final int GPS_TEMPORARILY_UNAVAILABLE  = 3;  //gps临时不可用
    public static final int GPS_AVAILABLE  = 4;  //gps重新可用
}
