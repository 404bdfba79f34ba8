/* Stand-in for the image library's (com.taobao.phenix) load-failure event: the URL and an HTTP status (or -1). */
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String mUrl;
    private final int mResultCode;

    public FailPhenixEvent(String url, int resultCode) {
        mUrl = url;
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getUrl() {
        return mUrl;
    }
}
