package com.aliyun.imageload.utils;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream that also carries the content length the server announced (-1 if none).
 */
public class LenBufferedInputStream extends BufferedInputStream {
    private int contentLength = -1;

    public LenBufferedInputStream(InputStream in, int size) {
        super(in, size);
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getContentLength() {
        return contentLength;
    }
}
