/*
 * Appends timestamped lines to a per-day text file in the log folder under file.ROOTDIR, creating
 * that folder first when needed.
 */
package com.calnotix.video.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class errorlog {
    /**
     * 日志目录，上传时整体打包
     */
    private static final String LOGDIR = file.ROOTDIR + "log/";

    /**
     * 写日志，每天一个文件
     * @param content 日志内容
     */
    public static synchronized void writelog(String content) {
        // One Date feeds both formats, so the file name and the line's time stamp always agree
        // even near midnight.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
        try {
            File dir = new File(LOGDIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Append mode keeps the day's earlier lines; each line is the time, a tab, the content
            // and a newline.
            FileWriter writer = new FileWriter(new File(dir, "log_" + day + ".txt"), true);
            writer.write(time + "\t" + content + "\n");
            writer.close();
        } catch (Exception e) {
            // Failures reach only logcat, never the caller.
            Log.e("errorlog", e.toString());
        }
    }
}
