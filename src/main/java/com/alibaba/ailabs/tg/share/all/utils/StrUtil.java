package com.alibaba.ailabs.tg.share.all.utils;

/**
 * A valid string is neither null nor empty, the rule ByteBufPacketUtil encodes by.
 */
public class StrUtil {
    public static boolean isValidStr(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isValidCharSequence(CharSequence str) {
        return str != null && str.length() > 0;
    }
}
