/*
 * Makes thumbnails through MediaMetadataRetriever: the embedded cover art for audio, a frame for
 * video, then crops and scales them to the given size. Any failure returns null, and the retriever
 * is released in finally either way.
 */
package com.aliyun.imageload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of audio files (their embedded cover) and video files (a frame), at the given size.
 */
public class ThumbUtils {

    public static Bitmap createAudioThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            // Audio without embedded art has no thumbnail.
            if (art == null) {
                return null;
            }
            return fit(BitmapFactory.decodeByteArray(art, 0, art.length), width, height);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return fit(retriever.getFrameAtTime(), width, height);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static Bitmap fit(Bitmap source, int width, int height) {
        // A null bitmap or a non-positive size comes back unchanged.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        // OPTIONS_RECYCLE_INPUT recycles the source, so callers get only the fitted bitmap.
        return ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Errors from release are swallowed so they never replace the result.
            retriever.release();
        } catch (Exception e) {
        }
    }
}
