package com.telink.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the AES class of the Telink light SDK (whose packet cipher is native code), in
 * plain Java. The mesh works on byte-reversed AES-128 blocks; a packet carries a 2-byte CBC-MAC
 * and is CTR-encrypted with an 8-byte nonce.
 */
public class AES {

    /** When false, logins skip the exchange and packets go in clear. */
    public static boolean Security = true;

    /** AES-128/ECB over the byte-reversed key and content (one or more 16-byte blocks). */
    public static byte[] encrypt(byte[] key, byte[] content) throws NoSuchAlgorithmException,
            NoSuchPaddingException, UnsupportedEncodingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        if (!Security) {
            return content;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(reverse(key), "AES"));
        return cipher.doFinal(reverse(content));
    }

    /**
     * Encrypts a command packet: the MIC of bytes 5.. goes into bytes 3-4, then bytes 5.. are
     * CTR-encrypted. Returns a new array.
     */
    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] plaintext) {
        if (!Security) {
            return plaintext;
        }
        byte[] out = plaintext.clone();
        byte[] mic = mic(key, nonce, out, 5, out.length - 5);
        out[3] = mic[0];
        out[4] = mic[1];
        ctr(key, nonce, out, 5, out.length - 5);
        return out;
    }

    /**
     * Decrypts a notification packet: bytes 7.. are CTR-decrypted and checked against the MIC in
     * bytes 5-6. Returns a new array, or null when the MIC does not match.
     */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] data) {
        if (!Security) {
            return data;
        }
        byte[] out = data.clone();
        ctr(key, nonce, out, 7, out.length - 7);
        byte[] mic = mic(key, nonce, out, 7, out.length - 7);
        if (mic[0] != out[5] || mic[1] != out[6]) {
            return null;
        }
        return out;
    }

    private static byte[] mic(byte[] key, byte[] nonce, byte[] p, int off, int len) {
        byte[] r = new byte[16];
        System.arraycopy(nonce, 0, r, 0, 8);
        r[8] = (byte) len;
        r = block(key, r);
        for (int i = 0; i < len; i++) {
            r[i & 15] ^= p[off + i];
            if ((i & 15) == 15 || i == len - 1) {
                r = block(key, r);
            }
        }
        return r;
    }

    private static void ctr(byte[] key, byte[] nonce, byte[] p, int off, int len) {
        byte[] r = new byte[16];
        System.arraycopy(nonce, 0, r, 1, 8);
        byte[] e = null;
        for (int i = 0; i < len; i++) {
            if ((i & 15) == 0) {
                e = block(key, r);
                r[0]++;
            }
            p[off + i] ^= e[i & 15];
        }
    }

    /** One mesh block: AES of the reversed key and block, the result reversed back. */
    private static byte[] block(byte[] key, byte[] in) {
        try {
            return reverse(encrypt(key, in));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] reverse(byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[a.length - 1 - i];
        }
        return r;
    }
}
