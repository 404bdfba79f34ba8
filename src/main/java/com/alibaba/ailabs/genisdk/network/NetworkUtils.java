/*
 * Sends one POST request described by a Request and returns a Response with the status code and,
 * for status 200 only, the body as text. Both public methods follow the same steps: open the
 * connection, set 3-second connect and read timeouts, copy the headers, connect, write the params
 * bytes if present, read the status, read the body through inputStream2String, and disconnect in a
 * finally block. They differ only in the connection type they cast to.
 */
package com.alibaba.ailabs.genisdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {

    /**
     * Precondition: the URL must give an HttpsURLConnection, so an http URL fails the cast with
     * ClassCastException before any request is sent.
     */
    public static Response safeRequest(Request request) throws IOException, CertificateException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        URL url = new URL(request.url);
        HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoInput(true);
        // Output must be enabled here, or getOutputStream below would throw when params are
        // present.
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(3000);
        httpURLConnection.setReadTimeout(3000);
        httpURLConnection.setUseCaches(false);
        // A null header map sends only the default headers; a repeated setRequestProperty on one
        // key would replace the earlier value.
        if(request.headers != null) {
            Set<String> headers = request.headers.keySet();
            if(headers != null) {
                for(String header : headers) {
                    httpURLConnection.setRequestProperty(header, request.headers.get(header));
                }
            }
        }
        // Setup above stays outside the try, so disconnect only runs once connect is attempted,
        // and also runs when connect, write or read throws.
        try {
        httpURLConnection.connect();
        // Null params send a POST with no body.
        if(request.params != null) {
            OutputStream out = httpURLConnection.getOutputStream();
            out.write(request.params);
            out.flush();
        }
        Response response = new Response();
        // getResponseCode completes the exchange and blocks for at most the read timeout while
        // waiting for the reply.
        response.responseCode = httpURLConnection.getResponseCode();
        // Only exactly 200 is read; a 201 or 204 returns with responseContent left null, and so
        // does any error status.
        if(response.responseCode == 200) {
            InputStream is = httpURLConnection.getInputStream();
            response.responseContent = inputStream2String(is);
        }
        return response;
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Same steps as safeRequest, but any connection that is an HttpURLConnection is accepted, so
     * both http and https URLs work.
     */
    public static Response normalRequest(Request request) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(3000);
        httpURLConnection.setReadTimeout(3000);
        httpURLConnection.setUseCaches(false);
        if(request.headers != null) {
            Set<String> headers = request.headers.keySet();
            if(headers != null) {
                for(String header : headers) {
                    httpURLConnection.setRequestProperty(header, request.headers.get(header));
                }
            }
        }
        try {
        httpURLConnection.connect();
        if(request.params != null) {
            OutputStream out = httpURLConnection.getOutputStream();
            out.write(request.params);
            out.flush();
        }
        Response response = new Response();
        response.responseCode = httpURLConnection.getResponseCode();
        // As in safeRequest, any status other than 200 leaves responseContent null.
        if(response.responseCode == 200) {
            InputStream is = httpURLConnection.getInputStream();
            response.responseContent = inputStream2String(is);
        }
        return response;
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Reads in 128-byte chunks until read returns -1. All bytes are decoded once with the platform
     * default charset. An empty stream gives an empty string, and the stream is not closed here.
     */
    private static String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] b = new byte[128];
        int count;
        do {
            count = is.read(b);
            if(count == -1) {
                break;
            } else {
                // Only the count bytes that were read are copied, so a 300-byte body might arrive
                // as 128, 128 and 44 bytes with no stale buffer data.
                sb.write(b, 0, count);
            }
        } while(true);
        return sb.toString();
    }

}
