/*
 * Builds the timestamp, log ID and request ID strings for gateway requests, taking the time parts
 * from DateUtils' per-thread formatters.
 */
package com.alibaba.ailabs.genisdk.utils;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class GatewayUtils {
    private static final String LOG_ID_TIME_FORMAT = "yyyyMMddHHmmssSSS";
    private static final String REQUEST_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final int MIN_REQUEST_ID = 100000;
    private static final ThreadLocal<Random> randoms = new ThreadLocal<Random>() {
        @Override
        protected Random initialValue() {
            return new Random();
        }
    };

    /**
     * 产生请求时间戳
     * 
     * @return 请求时间戳
     */
    public static String genTimestamp() {
        return DateUtils.format(new Date(), REQUEST_TIME_FORMAT);
    }

    /**
     * 产生请求日志ID
     * 
     * @return 请求日志ID
     */
    public static String genLogId() {
        // Gives 17 digits of local time down to milliseconds, then an underscore, then 32 hex
        // characters from a UUID with its four hyphens removed, for 50 characters in all.
        String time = DateUtils.format(new Date(), LOG_ID_TIME_FORMAT);
        String random = UUID.randomUUID().toString().replaceAll("-", "");
        return time + "_" + random;
    }

    /**
     * 产生请求ID
     * 
     * @return 请求ID
     */
    public static String genRequestId() {
        // Always 32 lowercase hex characters: the 36-character UUID string minus its four hyphens.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
