package com.yunos.tv.kernel.protocol;

/**
 * The data of a failed ProtocolData: 0 no network, 1 server error, 2 ASR error.
 */
public class ProtocolError {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ProtocolError{code=" + code + "}";
    }
}
