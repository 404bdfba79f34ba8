package com.zenratra.iot.utils;

/**
 * Byte-array helpers of the mesh code: hex text for logs, content equality and in-place reversal.
 */
public final class Arrays {

    private Arrays() {
    }

    /** Upper-case hex bytes joined by sep; "" for null or empty. */
    public static String bytesToHexString(byte[] a, String sep) {
        if (a == null || a.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(String.format("%02X", a[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] a) {
        return java.util.Arrays.toString(a);
    }

    public static boolean equals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** Reverses a[begin..end] in place, end inclusive, and returns a. */
    public static byte[] reverse(byte[] a, int begin, int end) {
        while (begin < end) {
            byte t = a[begin];
            a[begin++] = a[end];
            a[end--] = t;
        }
        return a;
    }

    /** Returns a new array with the bytes of a in reverse order. */
    public static byte[] reverse(byte[] a) {
        return reverse(a.clone(), 0, a.length - 1);
    }
}
