/* Stand-in for the remote-config client's logger (com.taobao.orange): key/value pairs to the Android log. */
package com.taobao.orange.util;

import android.util.Log;

public class OLog {
    public static void e(String tag, Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (Object o : kv) {
            sb.append(o).append(' ');
        }
        Log.e(tag, sb.toString().trim());
    }
}
