package com.zenratra.iot.utils;

/**
 * Conversions between text and fixed-size byte buffers (mesh names, received datagrams).
 */
public final class Strings {

    private Strings() {
    }

    /** Exactly len bytes of s in the default charset, zero-padded or cut; all zeros for null. */
    public static byte[] stringToBytes(String s, int len) {
        byte[] out = new byte[len];
        if (s != null) {
            byte[] b = s.getBytes();
            System.arraycopy(b, 0, out, 0, Math.min(len, b.length));
        }
        return out;
    }

    /** The buffer as text, without the trailing NULs of a part-filled buffer. */
    public static String bytesToString(byte[] buf) {
        return new String(buf).trim();
    }
}
