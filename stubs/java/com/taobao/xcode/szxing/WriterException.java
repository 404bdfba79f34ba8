/* Stand-in for the QR encoder library's (com.taobao.xcode.szxing) checked exception. */
package com.taobao.xcode.szxing;

public class WriterException extends Exception {
    public WriterException(Throwable cause) {
        super(cause);
    }
}
