package com.aliyun.imageload.utils;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying with progress, and writing bitmaps to files.
 */
public class ImageIoUtils {

    public interface CopyListener {
        /** @return false to stop copying */
        boolean onBytesCopied(int current, int total);
    }

    /** HTTP connection reuse only had to be disabled on very old hosts. */
    public static void disableConnectionReuseIfNecessary() {
    }

    /** @return false when the listener stopped the copy */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize, int total) throws IOException {
        byte[] bytes = new byte[bufferSize];
        int current = 0;
        int count;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    /** Writes the bitmap as PNG (JPEG when it has no alpha) into file and returns file. */
    public static File bitmap2Disk(File file, Bitmap bitmap) throws IOException {
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        } finally {
            os.close();
        }
        return file;
    }
}
