/*
 * Computes a file's MD5 in 8192-byte chunks, so the file is never held whole in memory. The
 * 16-byte digest is handed to DigestUtils.toHexString.
 */
package com.alibaba.ailabs.genisdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Hex MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return DigestUtils.toHexString(md5.digest());
        } catch (Exception e) {
            // Any failure, including a missing file or a null argument, is logged and becomes
            // null, so callers must check for null.
            LogUtils.e("getFileMD5 failed, e=" + e, MD5Utils.class);
            return null;
        }
    }
}
