/*
 * Provides HTTP helpers: building a GET URL with percent-encoded query parameters, and checking
 * whether the device has a connected network.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
/** UTF-8 */
public static final String UTF_8 = "UTF-8";

    /**
     * format a url.
     * @param host -- host name for the url
     * @param paras -- parameters for the url
     * @return the formatted url
     */
    public static String formatUrl(String host,Map<String, String> paras) {
        /** GET请求*/
        String serverURL = host;
        StringBuffer urlStringBuffer = new StringBuffer(serverURL);
        if (paras != null && paras.size() > 0) {
            // If the host already carries a query string, the parameters are appended with &
            // instead of starting a new one with ?.
            if (serverURL.indexOf("?") >= 0) {
                urlStringBuffer.append("&");
            } else {
                urlStringBuffer.append("?");
            }
            Iterator<Map.Entry<String, String>> iterator = paras.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                /** URLEncoder编码*/
                try {
                    String key = URLEncoder.encode(next.getKey(), UTF_8);
                    String value = URLEncoder.encode(next.getValue(), UTF_8);
                    // URLEncoder writes spaces as + and leaves * literal, while a real + in the
                    // input becomes %2B, so these swaps only affect spaces and asterisks; e.g. "a
                    // b*" gives "a+b*", then "a%20b%2A". Keys are not rewritten this way.
                    value = value.replace("*", "%2A");
                    value = value.replace("+", "%20");
                    urlStringBuffer.append(key).append("=").append(value)
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the trailing & after the last pair; if every pair failed to encode, it removes
            // the ? or & added above instead.
            urlStringBuffer.deleteCharAt(urlStringBuffer.length() - 1);
            serverURL = urlStringBuffer.toString();
        } else {
            serverURL = urlStringBuffer.toString();
        }
        return serverURL;
    }
    
    /**
     * if network is connected or not
     * @param context  -- the same as Application context
     * @return true --network is connected, false --network is disconnected
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if(context != null) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                // All three checks must pass; a null context, a null info or any exception leaves
                // the result false.
                if (info != null && info.isConnected() && info.isAvailable()) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
}
