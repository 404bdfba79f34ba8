/*
 * Parses JSON text into an object of the given class with fastjson, returning null for empty input
 * or any parse error.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
    /**
     * Null for an empty or unparsable string; never throws.
     */
    public static <T> T safeParseObject(String json, Class<T> cls) {
        if (!StrUtil.isValidStr(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, cls);
        } catch (Throwable e) {
            // Catching Throwable rather than only parse exceptions is what keeps every failure a
            // logged null.
            LogEx.e("JsonUtil", "parse failed: " + e);
            return null;
        }
    }
}
