package com.yunos.tv.utils;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * String helpers: lenient number parsing, null-safe comparison, app-label cleaning and fitting
 * text to a width.
 */
public class StrUtils {

    public static int toInt(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String str, long defValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static float toFloat(String str, float defValue) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean toBoolean(String str) {
        return str != null && "true".equalsIgnoreCase(str.trim());
    }

    /** Two nulls are equal; one null is not equal to anything else. */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    public static boolean isValidStr(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static String deleteSpecifiedChar(String src, String ch) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(ch)) {
            return src;
        }
        return src.replace(ch, "");
    }

    /** Keeps letters and digits only, so an app label compares with spoken text. */
    public static String deleteSpecialChat(String src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length());
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Appends key=value to the uri's query. */
    public static String addUri(String uri, String key, String value) {
        if (uri == null) {
            return null;
        }
        return uri + (uri.indexOf('?') >= 0 ? "&" : "?") + key + "=" + value;
    }

    public static float strLength(String str, Paint paint) {
        if (TextUtils.isEmpty(str) || paint == null) {
            return 0;
        }
        return paint.measureText(str);
    }

    /** Number of leading characters of str that fit in width. */
    public static int getFixedLengthString(String str, Paint paint, int width) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return paint.breakText(str, true, width, null);
    }

    /**
     * Length of the first line of str at width: up to and including the first ch, or what fits;
     * at least one character.
     */
    public static int getFixedLengthString(String str, Paint paint, int width, char ch) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = getFixedLengthString(str, paint, width);
        int end = str.indexOf(ch);
        if (end >= 0 && end < count) {
            count = end + 1;
        }
        return Math.max(1, count);
    }
}
