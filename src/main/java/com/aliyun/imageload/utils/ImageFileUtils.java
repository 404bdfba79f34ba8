package com.aliyun.imageload.utils;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.aliyun.imageload.ImageLoadConfig;

import java.io.File;

/**
 * Cache directories, free space and MIME types of files.
 */
public class ImageFileUtils {

    /**
     * <sdcard>/CUSTOM_SDCARD_DIR/uniqueName when that is chosen and the card is writable, else
     * the app's cache dir/uniqueName; created if missing.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File dir = null;
        if (ImageLoadConfig.IS_CUSTOM_SDCARD_PATH
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(new File(Environment.getExternalStorageDirectory(), ImageLoadConfig.CUSTOM_SDCARD_DIR), uniqueName);
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = new File(context.getCacheDir(), uniqueName);
            dir.mkdirs();
        }
        return dir;
    }

    /** Usable bytes on the file's volume. */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /** The MIME type by the file's extension; a wildcard type when unknown, never null. */
    public static String getMIMEType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        }
        return type == null ? "*/*" : type;
    }
}
