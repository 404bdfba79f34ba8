/*
 * Holds an HTTP response's status code, body and header map; Header2String renders the headers as
 * text.
 */
package com.zenratra.iot.utils;

import com.zenratra.iot.hue.utils.HueLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpRespone {

    String mBody = null;
    Map<String,List<String>> mHeader = null;
    /**
     * Stays -1 until setResponeCode is called.
     */
    int  mResCode = -1;

    public HttpRespone() {
        mBody = null;
        mHeader = null;
        mResCode = -1;
    }

    public void setResponeCode(int resCode) {
        mResCode = resCode;
    }

    public void setResponseBody(String body) {
        mBody = body;
    }

    public void setResponseHeader(Map<String,List<String>> header) {
        mHeader = header;
    }

    public String getResponseBody() {
        return mBody;
    }

    /**
     * Returns null when no headers are set or the map is empty. Otherwise it writes each key
     * directly followed by its value list's toString and CRLF, then a final CRLF. For key
     * "Content-Type" with ["text/plain"], the line is "Content-Type[text/plain]\r\n", with no
     * colon. A null key contributes only its values, and the order follows the map's iteration
     * order.
     */
    public String Header2String() {
        String res = null;
        if (mHeader == null || mHeader.isEmpty()) {
            HueLog.e("Header2String: Header null");
        } else {
            res = "";
            Set<Map.Entry<String,List<String>>> entrySet = mHeader.entrySet();
            Iterator<Map.Entry<String,List<String>>> it = entrySet.iterator();

            while(it.hasNext()) {
                Map.Entry<String,List<String>> entry = it.next();
                if (entry.getKey() != null) {
                    res += entry.getKey();
                }

                if (entry.getValue() != null) {
                    res += String.valueOf(entry.getValue());
                    res += "\r\n";
                }
            }

            res += "\r\n";
            HueLog.d("Header2String: response is " + res);
        }

        return res;
    }
}
