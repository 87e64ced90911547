/*
 * Wraps one shared Gson instance so that any parse or serialize error is logged and turned into a
 * null result instead of being thrown.
 */
package com.renvivex.eclass.client.utils;

import com.google.gson.Gson;
import com.renvivex.log.loglib.FLog;

import java.lang.reflect.Type;

/*
 * Json解析工具类
 */
public class JsonParseUtil {
    private static final String TAG = JsonParseUtil.class.getSimpleName();
    private static Gson gson = new Gson();

    /**
     * json 字符串转对象
     */
    public static <T> T fromJson(String json, Class<T> type) {
        // Throwable is caught, so null here means either a failed parse, with the input logged in
        // full, or a null result from Gson itself.
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            FLog.errorWithThrowable(TAG, "parse json error: " + json, e);
        }
        return null;
    }

    /**
     * json 字符串转对象
     */
    public static <T> T fromJson(String json, Type type) {
        // Use this overload for generic targets such as a list type, which a Class cannot
        // describe.
        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            FLog.errorWithThrowable(TAG, "parse json error: " + json, e);
        }
        return null;
    }

    /**
     * 对象转json字符串
     */
    public static String toJson(Object usuallyMessage) {
        String json = null;
        try {
            json = gson.toJson(usuallyMessage);
        } catch (Throwable e) {
            FLog.error(TAG, e.toString());
        }
        return json;
    }
}
