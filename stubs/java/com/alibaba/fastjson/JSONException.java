/* Stand-in for fastjson's unchecked JSONException (see JSON.java). */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
