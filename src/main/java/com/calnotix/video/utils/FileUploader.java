/*
 * Sends one file and a set of form fields to a URL as a multipart/form-data POST on the calling
 * thread, reporting through a listener. upload writes each parameter part, then the file part
 * streamed in 8 KB chunks with a progress callback after each chunk, then the closing boundary,
 * and finally reads the whole response body. After any progress calls, the listener gets either
 * onFail or onFinish.
 */
package com.calnotix.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 文件上传，在调用的线程中执行
 */
public class FileUploader {
    /**
     * The boundary is fixed once, from the time the class loads, and shared by every upload.
     */
    private static final String BOUNDARY = "----VideoCollector" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    public interface FileUploadListener {
        void onProgress(long currentLen, double progress);

        void onFinish(int resCode, String res, Map<String, List<String>> headers);

        void onFail(int errorCode, String errorMsg);
    }

    public static void upload(String url, File file, Map params, FileUploadListener listener) {
        int resCode;
        String res;
        Map<String, List<String>> headers;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(300000);
            conn.setRequestMethod("POST");
            // Chunked streaming sends the body as it is written rather than buffering the whole
            // file to learn its length.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Each map entry becomes its own part, with its value turned into text by string
            // concatenation and encoded as UTF-8.
            for (Object key : params.keySet()) {
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END + LINE_END
                        + params.get(key) + LINE_END).getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long total = file.length();
            long currentLen = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentLen += len;
                // Progress is the bytes sent over the length read before streaming; e.g. a
                // 20000-byte file reports 0.4096 after its first 8192-byte chunk.
                listener.onProgress(currentLen, total == 0 ? 1 : (double) currentLen / total);
            }
            in.close();
            // The leading CRLF ends the file data, and the boundary with trailing dashes closes
            // the body.
            out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            resCode = conn.getResponseCode();
            // Status 400 and above reads the error stream, which may be null and then leaves an
            // empty body.
            InputStream resStream = resCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (resStream != null) {
                while ((len = resStream.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                resStream.close();
            }
            res = body.toString("UTF-8");
            headers = conn.getHeaderFields();
            conn.disconnect();
        } catch (Exception e) {
            // Any exception, including one thrown by a progress callback or while reading the
            // response, reports -1 with the exception text and skips onFinish.
            listener.onFail(-1, e.toString());
            return;
        }
        listener.onFinish(resCode, res, headers);
    }
}
