/*
 * Blocking HTTP helpers for the request layer. post sends a JSONObject as a UTF-8 JSON body
 * through the Apache HttpClient and returns the response body. get fetches a URL with
 * HttpURLConnection and returns the body text. Both log the URL through errorlog before sending
 * and catch every exception, so callers see a failure only as null from post or an empty string
 * from get. Both run on the calling thread and block until the response arrives or a timeout ends
 * the call.
 */
package com.calnotix.video.utils;

import android.net.ParseException;
import android.util.Log;

import com.calnotix.video.common.errorlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetWork {

    public static String post(String url, JSONObject parameter) {
        String info=null;
        /** 建立HTTPPost对象 */
        HttpPost httpRequest = new HttpPost(url);
        /** http的连接参数构建 */
        BasicHttpParams httpParams = new BasicHttpParams();
        // 300000 ms is 300 seconds, for both establishing the connection and waiting between
        // packets of the response.
        HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
        HttpConnectionParams.setSoTimeout(httpParams, 300000);

        // A new client is built for each call and shut down before returning, so no connections
        // are kept between calls.
        HttpClient client = new DefaultHttpClient(httpParams);
        errorlog.writelog("NetWork-----post()-----url=" + url);
        // 只记录参数名，避免密码等内容写入日志
        errorlog.writelog("NetWork-----post()-----params=" + parameter.names());
        try {
            StringEntity paramEntity = new StringEntity(parameter.toString(), "utf-8");
            paramEntity.setContentEncoding("UTF-8");
            paramEntity.setContentType("application/json");
            httpRequest.setEntity(paramEntity);
            HttpResponse response = client.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Content-Length is negative when the server doesn't send it. The length is only
            // printed, never used to read the body.
            long length = 0;
            if (entity != null) {
                length = entity.getContentLength();
                // The whole body is read into a String as UTF-8. consumeContent then releases the
                // entity's stream.
                info = EntityUtils.toString(entity, "UTF-8");//keep code UTF-8
                entity.consumeContent();
            }
            System.out.println("请求地址: " + httpRequest.getURI());
            System.out.println("响应状态: " + response.getStatusLine());
            System.out.println("响应长度: " + length);
            System.out.println("响应内容: " + info);
        } catch (UnsupportedEncodingException e) {
            System.out.println("UnsupportedEncodingException!!" + e);
        } catch (ClientProtocolException e) {
            System.out.println("ClientProtocolException!!" + e);
        } catch (ParseException e) {
            System.out.println("ParseException!!" + e);
        } catch (IOException e) {
            System.out.println("IOException!!" + e);
        } catch (Exception e) {
            System.out.println("Exception!!" + e);
        } catch (Throwable ignored) {
        }
        client.getConnectionManager().shutdown();
        return info;
    }

    public static String get(String url) {
        // Starts as an empty string, so any failure before the body is read returns "".
        String result = "";
        try {
            URL address = new URL(url);
            errorlog.writelog("NetWork-----get()-----url=" + url);
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestMethod("GET");//默认为Get
            // For an HTTP error status, getInputStream throws an IOException. That lands in the
            // outer catch, and the method returns "".
            InputStream in = connection.getInputStream();
            BufferedReader read = null;
            try {

                if (in != null) {
                    // The reader uses the platform default charset, unlike post, which names
                    // UTF-8.
                    read = new BufferedReader(new InputStreamReader(in));
                }
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = read.readLine()) != null) {
                    // readLine strips line breaks and nothing puts them back, so a body "a\nb" is
                    // returned as "ab".
                    builder.append(line);
                }
                result = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (read != null) {
                    try {
                        read.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Only logs to Logcat; the caller just receives "".
            Log.d("get", url + e.toString());
        }
        return result;
    }
}
