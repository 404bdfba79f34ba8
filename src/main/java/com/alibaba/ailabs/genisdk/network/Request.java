/*
 * Request data: target URL, optional headers, optional POST body bytes.
 */
package com.alibaba.ailabs.genisdk.network;

import java.util.Map;

public class Request {
    public String url;
    public Map<String, String> headers;
    public byte[] params;
}
