/*
 * Helpers that read a whole file as text or delete it. The path overload opens a stream and
 * delegates, so the stream is closed even when reading fails.
 */
package com.alibaba.ailabs.genisdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String readFile(String path) throws IOException {
        return readFile(new FileInputStream(path));
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4096-byte chunks until read returns -1. The whole content is held in memory
            // twice, once as bytes and once as the string.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path, a missing file or a failed delete. A directory is removed
        // only when it is empty.
        return path != null && new File(path).delete();
    }
}
