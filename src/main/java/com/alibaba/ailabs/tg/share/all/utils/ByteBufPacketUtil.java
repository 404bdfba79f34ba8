/*
 * Writes and reads length-prefixed strings and byte arrays in a ByteBuffer: a 4-byte int length in
 * the buffer's byte order, then the bytes. The size methods give how many bytes the matching
 * encode call writes, so callers can size the buffer. Decoding moves the position past each field
 * it reads in full.
 */
package com.alibaba.ailabs.tg.share.all.utils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufPacketUtil {
    public static int getStringEncodeSize(String str) {
        int len = 0;
        if (StrUtil.isValidStr(str)) {
            len += str.getBytes().length;
        }
        // For example, "abc" needs 3 + 4 = 7 bytes, while a string that fails isValidStr costs
        // only the 4-byte header.
        len += 4;//Length header.

        return len;
    }

    public static void encodeStringToByteBuffer(String str, ByteBuffer buf) {
        if (StrUtil.isValidStr(str)) {
            byte[] arr;
            try {
                arr = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            }
            // Throws BufferOverflowException if the buffer lacks room for the header plus the
            // payload.
            buf.putInt(arr.length);//should put length header.
            buf.put(arr);
        } else {
            buf.putInt(0);//should put length header.
        }
    }

    public static String decodeStringFromByteBuffer(ByteBuffer buf) {
        String decodeStr = null;

        int len = buf.getInt();
        // A negative length, or one longer than the remaining bytes, leaves decodeStr null and the
        // position just after the header, and the method returns an empty string.
        if (len >= 0) {
            if (len == 0) {
                decodeStr = new String();
            } else if (buf.remaining() >= len) {
                try {
                    // Reads straight from the backing array, so the buffer must be array-backed; a
                    // direct or read-only buffer throws here.
                    decodeStr = new String(buf.array(), buf.arrayOffset() + buf.position(), len, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    LogEx.e("", "Exception: " + ex.toString());
                }
                ((Buffer) buf).position(buf.position() + len);
            }
        }

        // So callers always get a non-null string, never null.
        if (! StrUtil.isValidStr(decodeStr)) {
            decodeStr = "";
        }
        return decodeStr;
    }

    ///----------------------------------------------------------------------------------------------
    public static int getByteArrEncodeSize(byte[] arr) {
        int len = 0;
        if ((arr != null)) {
            len += arr.length;
        }
        len += 4;//Length header.

        return len;
    }

    public static void encodeByteArrToByteBuffer(byte[] arr, ByteBuffer buf) {
        // Null and empty arrays both encode as length 0 and decode back as an empty array, never
        // null.
        if ((arr == null) || (arr.length <= 0)) {
            buf.putInt(0);//should put length header.
            return;
        }

        buf.putInt(arr.length);//should put length header.
        buf.put(arr);
    }

    public static byte[] decodeByteArrFromByteBuffer(ByteBuffer buf) {
        byte[] arr = null;

        // Unlike the string decoder, a negative or too-large length returns null rather than an
        // empty value, with the position left just after the header.
        int len = buf.getInt();
        if (len >= 0) {
            if (len == 0) {
                //empty array
                arr = new byte[0];
            } else if (buf.remaining() >= len) {
                arr = new byte[len];
                buf.get(arr);
            }
        }

        return arr;
    }

    //----------------------------------------------------------------------------------------------
    private String tag() { return LogEx.tag(this); }

}
