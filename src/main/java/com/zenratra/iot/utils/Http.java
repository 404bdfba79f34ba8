package com.zenratra.iot.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP/1.1 client of the Hue and hilink code; call it from worker threads. A header
 * given as "Name:" with an empty value means "do not send Name", as in curl.
 */
public final class Http {

    private static final int TIMEOUT_MS = 10000;

    private Http() {
    }

    /** The body of a GET, or null on failure. */
    public static String Get(String url, Map<String, String> headers) {
        return request("GET", url, null, headers).getResponseBody();
    }

    /** The body of a POST, or null on failure. */
    public static String Post(String url, String body) {
        return request("POST", url, body, null).getResponseBody();
    }

    /** The body of a PUT, or null on failure. */
    public static String Put(String url, String body) {
        return request("PUT", url, body, null).getResponseBody();
    }

    /** A POST; never null (code -1 and no body on failure). */
    public static HttpRespone Post(String url, String body, Map<String, String> headers) {
        return request("POST", url, body, headers);
    }

    /** A GET, or a POST when body is given; never null. */
    public static HttpRespone getResopne(Map<String, String> headers, String url, String body) {
        return request(body == null ? "GET" : "POST", url, body, headers);
    }

    private static HttpRespone request(String method, String url, String body, Map<String, String> headers) {
        HttpRespone res = new HttpRespone();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (!h.getKey().endsWith(":")) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            int code = conn.getResponseCode();
            res.setResponeCode(code);
            res.setResponseHeader(conn.getHeaderFields());
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            res.setResponseBody(is == null ? "" : readAll(is));
        } catch (IOException e) {
            IoTLog.e("<Http>[request] " + method + " " + url + " failed: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
