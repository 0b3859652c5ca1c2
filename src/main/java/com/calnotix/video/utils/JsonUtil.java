/*
 * Thin wrappers around Gson: they turn JSON text into a bean or a list of beans, and a bean into
 * JSON text or a UTF-8 file. Each call builds its own Gson instance, so calls share no state.
 */
package com.calnotix.video.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class JsonUtil {

    /**
     * 将json字符串解析成java对象
     */
    public static <T> T readJsonObj(Class<T> cls, String jsonString) {
        T t = null;
        Gson gson = new Gson();
        // Malformed JSON throws a Gson JsonSyntaxException, which isn't caught here. Null or empty
        // input gives null.
        t = gson.fromJson(jsonString, cls); // 通过反射得到bean类
        return t;
    }

    /**
     * 将json数组字符串解析成list类型对象
     * 模板为T，最后返回的是T的数组
     */
    public static <T> ArrayList<T> readJsonArray(Class<T> cls, String jsonString) {
        // The root must be a JSON array; any other root makes getAsJsonArray throw
        // IllegalStateException. Each element is converted on its own, and the list keeps the
        // array order.
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();// 将json数据转为数组
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<T>();// 创建集合，最后返回该数组
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, cls));// 单个json解析Gson成对象(elem模板，cls对应最后的格式)
        }
        return list;
    }

    /**
     * json序列化
     */
    public static String Serialize(Object obj) {
        // A null object yields an empty string, not the text "null".
        if (obj == null) return "";
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return json;
    }

    /**
     * json序列化，并输出到文件中
     */
    public static void SerializeAndOutFile(Object obj, String path) {
        // A null object leaves any existing file at the path untouched. Otherwise the file is
        // overwritten.
        if (obj == null) return;
        Gson gson = new Gson();
        OutputStream out = null;
        OutputStreamWriter writer = null;
        JsonWriter jsonWriter = null;
        try {
            out = new FileOutputStream(path);
            writer = new OutputStreamWriter(out, "UTF-8");
            jsonWriter = new JsonWriter(writer);
            jsonWriter.setIndent("\r\n");
            // Passing obj.getClass() as the type makes Gson write the fields of the runtime class,
            // including those of a subclass. Errors below are only printed, so the caller gets no
            // sign that the file wasn't written.
            gson.toJson(obj, obj.getClass(), jsonWriter);
            jsonWriter.close();
            writer.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
