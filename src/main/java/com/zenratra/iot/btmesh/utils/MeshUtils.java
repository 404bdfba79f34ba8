/*
 * Fills a new array of the requested length from one shared SecureRandom; length zero gives an
 * empty array.
 */
package com.zenratra.iot.btmesh.utils;

import java.security.SecureRandom;

public final class MeshUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private MeshUtils() {
    }

    public static byte[] generateRandom(int len) {
        byte[] b = new byte[len];
        RANDOM.nextBytes(b);
        return b;
    }
}
