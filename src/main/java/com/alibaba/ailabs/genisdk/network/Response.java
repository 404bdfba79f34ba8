/*
 * Result data: HTTP status, and body text only for status 200.
 */
package com.alibaba.ailabs.genisdk.network;

public class Response {
    public int responseCode;
    public String responseContent;
}
