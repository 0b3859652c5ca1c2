/*
 * Helpers that read image files from disk and write a Bitmap back. GetImageSize reads pixel
 * dimensions from the header alone, GetImgInfo reads chosen EXIF attributes, GetImgGPS turns the
 * EXIF rational strings into a Location, and GetBitmapByLocalPath decodes a whole file. saveBitmap
 * writes a Bitmap as JPEG, and isPicQualified checks GetImageSize against a configured range of
 * megapixels. The methods share no state. I/O errors are caught inside each method and become
 * null, an empty or partial result, or a printed stack trace; they are not thrown.
 */
package com.calnotix.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Size;

import com.calnotix.video.bean.ConfigBean;
import com.calnotix.video.common.fileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ImageUtil {
    /**
     * 获取图片大小
     */
    public static Size GetImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only parses the header and returns no Bitmap, so
        // no pixel memory is allocated. If the file can't be decoded, outWidth and outHeight are
        // -1 and the returned Size is -1 x -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Maps each requested tag name to its EXIF value, or to null when the image lacks that tag.
     * The map is empty if the file can't be opened as EXIF.
     */
    public static HashMap<String, String> GetImgInfo(String path, String... infos) {
        HashMap<String, String> ret = new HashMap<>();
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            for (String name : infos) {
                String t = exifInterface.getAttribute(name);
                ret.put(name, t);
            }
        } catch (IOException ex) {
            Log.e("GetImgInfo", ex.getMessage());
        }
        return ret;
    }

    /**
     * Returns null when the file can't be read or either coordinate fails to parse. Otherwise
     * latitude and longitude are in signed decimal degrees: south and west are negative.
     */
    public static Location GetImgGPS(String path) {
        String strLatitude, strLongitude, strLatitudeRef, strLongitudeRef;
        try {
            ExifInterface exif = new ExifInterface(path);
            strLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            strLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            strLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            strLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);//测试其他信息
        } catch (IOException e) {
            return null;
        }

        // dms2Dbl 解析失败时返回 999
        double latitude = dms2Dbl(strLatitude);
        // The 999 sentinel is larger than 180, so the same bound rejects a missing or unparsable
        // tag for both coordinates.
        if (latitude > 180) return null;

        double longitude = dms2Dbl(strLongitude);
        if (longitude > 180) return null;

        // The reference tags hold a hemisphere letter. "S" negates latitude and "W" negates
        // longitude, so 31.5 with ref "S" becomes -31.5.
        if (strLatitudeRef.contains("S")) {
            latitude = -latitude;
        }
        if (strLongitudeRef.contains("W")) {
            longitude = -longitude;
        }

        Location location = new Location("exif");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Parses an EXIF degrees, minutes, seconds triple of rationals. For example,
     * "31/1,14/1,3000/100" gives 31 + 14/60 + 30/3600, about 31.2417. Parts are added one at a
     * time. A failure in the first part (null input, or no "/") returns 999. A failure in a later
     * part returns the sum built so far, so "31/1" alone yields 31.
     */
    static double dms2Dbl(String dms) {
        double degrees = 999d;
        try {
            String[] splits = dms.split(",", 3);
            String[] fraction = splits[0].split("/", 2);
            degrees = (new Double(fraction[0]) / new Double(fraction[1]));
            fraction = splits[1].split("/", 2);
            degrees += ((new Double(fraction[0]) / new Double(fraction[1])) / 60);
            fraction = splits[2].split("/", 2);
            degrees += ((new Double(fraction[0]) / new Double(fraction[1])) / 3600);
        } catch (Exception ignore) {
        }
        return degrees;
    }

    /**
     * A null bitmap writes nothing. The parent directory is created first, then any existing file
     * is overwritten with a JPEG at quality 100. Errors are printed, not thrown, so a failed write
     * leaves the caller unaware.
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        if (bm == null) return;
        File f = new File(picName);
        fileUtil.tryCreateDir(f.getParentFile().getPath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param path 本地路径
     */
    public static Bitmap GetBitmapByLocalPath(String path) {
        // Returns null when the file doesn't exist or its bytes can't be decoded as an image; the
        // full image is loaded into memory.
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);  //生成输入流对象
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();//最后关闭输入流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 判断照片的像素是否符合项目要求
     *
     * @param config 项目配置
     * @param path   照片路径
     * @return true 照片是符合要求的
     */
    public static boolean isPicQualified(ConfigBean config, String path) {
        try {
            final Size size = GetImageSize(path);
            // Pixel count is divided by 10000 with integer division to compare in units of ten
            // thousand pixels. For example, 4000x3000 gives 12,000,000 / 10000 = 1200, which
            // passes a range "800;2000". 1920x1080 gives 207, which fails the minimum of 800.
            long pixels = size.getHeight() * size.getWidth();
            //picturepixels 的格式是 "最小值;最大值"，单位为万像素
            String[] pixelRange = config.getPicturepixels().split(";");
            if (Integer.parseInt(pixelRange[0]) > pixels / 10000) {
                return false;
            }
            if (Integer.parseInt(pixelRange[1]) < pixels / 10000) {
                return false;
            }
        } catch (Exception e) {
            // A missing or malformed range, a null config, or an unreadable size all end here, and
            // the photo is treated as qualified.
            return true;
        }
        return true;
    }
}
