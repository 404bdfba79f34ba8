/*
 * Formats dates through a per-thread cache of SimpleDateFormat objects keyed by pattern, and
 * parses date strings stamped with a literal CST into epoch milliseconds.
 */
package com.alibaba.ailabs.genisdk.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    /**
     * Each thread gets its own map because SimpleDateFormat is not thread-safe, so a cached
     * formatter is only ever used by the thread that created it.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat> > formatters =
            new ThreadLocal<Map<String, SimpleDateFormat> >() {
                @Override
                protected Map<String, SimpleDateFormat> initialValue() {
                    return new HashMap<String, SimpleDateFormat>();
                }
            };

    private static SimpleDateFormat getFormatter(String format) {
        Map<String, SimpleDateFormat> cache = formatters.get();
        SimpleDateFormat formatter = cache.get(format);
        // The first use of a pattern on a thread builds and stores the formatter, and later calls
        // with the same pattern on that thread reuse it.
        if (formatter == null) {
            formatter = new SimpleDateFormat(format);
            cache.put(format, formatter);
        }
        return formatter;
    }

    public static String format(final Date date, final String format) {
        return getFormatter(format).format(date);
    }

    public static long getCSTFormatDateTime(String date){
        long time=0;
        // Built fresh on each call rather than cached. Locale.US makes day and month names parse
        // as English, and the quoted 'CST' has to appear literally and is not read as a time zone.
        // If parsing fails, the trace is printed and 0 is returned.
        DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'CST' yyyy", Locale.US);
        try {
            Date tempDate = df.parse(date);
            time= tempDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
