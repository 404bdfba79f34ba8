/*
 * Decodes an image in two passes over the source, and each pass opens a fresh stream through the
 * request's downloader. The first pass reads only the bounds. The second does a sampled decode
 * with the request's colour config and densities. The sample size is the request's own when
 * positive; otherwise sampleSize works it out from the scale type and whether the view crops.
 * scaleAndRotate then puts the exact scale and the EXIF rotation into one matrix, makes at most
 * one new bitmap, and recycles the sampled one.
 */
package com.aliyun.imageload.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.aliyun.imageload.ImageLoadParam;
import com.aliyun.imageload.entity.ImageScaleType;
import com.aliyun.imageload.entity.ImageScheme;
import com.aliyun.imageload.entity.ImageSize;
import com.aliyun.imageload.entity.ViewScaleType;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image to the request's target size: bounds first, then a sampled decode, then for
 * EXACTLY / EXACTLY_STRETCHED an exact scale, and the EXIF rotation when asked.
 */
public class ImageDecoder {

    /** @return the bitmap, or null when the source is missing or cannot be decoded */
    public Bitmap decode(ImageDecodingInfo info) throws IOException {
        ImageLoadParam param = info.getParam();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth/outHeight without allocating pixels; a missing
        // stream or unreadable data leaves them non-positive, so the check below returns null.
        decodeStream(info, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        ImageSize target = param.getImageSize();
        ImageScaleType scaleType = param.getImageScaleType();
        boolean crop = info.getViewScaleType() == ViewScaleType.CROP;
        // A positive inSampleSize from the request wins over any computed value.
        options.inSampleSize = param.getInSampleSize() > 0 ? param.getInSampleSize()
                : sampleSize(bounds.outWidth, bounds.outHeight, target, scaleType, crop);
        if (param.getInPreferredConfig() != null) {
            options.inPreferredConfig = param.getInPreferredConfig();
        }
        // -1 marks an unset density, so the option keeps BitmapFactory's default.
        if (param.getInDensity() != -1) {
            options.inDensity = param.getInDensity();
        }
        if (param.getInTargetDensity() != -1) {
            options.inTargetDensity = param.getInTargetDensity();
        }
        Bitmap bitmap = decodeStream(info, options);
        if (bitmap == null) {
            return null;
        }
        return scaleAndRotate(bitmap, info, target, scaleType, crop);
    }

    /** Null when the source cannot be opened or decoded (always null for a bounds decode). */
    private Bitmap decodeStream(ImageDecodingInfo info, BitmapFactory.Options options) throws IOException {
        // Each call opens the source anew, so the bounds pass and the full decode read it
        // separately; the finally closes the stream even when decoding throws.
        InputStream is = info.getDownloader().getStream(info.getFilePath(), info.getScheme());
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    private static int sampleSize(int width, int height, ImageSize target, ImageScaleType scaleType, boolean crop) {
        if (scaleType == ImageScaleType.NONE || target == null || target.width <= 0 || target.height <= 0) {
            return 1;
        }
        int scale = 1;
        if (scaleType == ImageScaleType.IN_SAMPLE_INT) {
            // Integer ratios, for example a 4000x3000 image and a 1000x800 target give 4 and 3:
            // crop takes 3 so both sides still cover the target, fit takes 4.
            int wRatio = width / target.width;
            int hRatio = height / target.height;
            scale = crop ? Math.min(wRatio, hRatio) : Math.max(wRatio, hRatio);
        } else {
            // the largest power of 2 that keeps the image at least the target size (both sides for
            // CROP, one side for FIT_INSIDE)
            while (crop ? (width / (scale * 2) >= target.width && height / (scale * 2) >= target.height)
                    : (width / (scale * 2) >= target.width || height / (scale * 2) >= target.height)) {
                // For 4000x3000 to 1000x800, crop stops at 2 (at 4 the height would be 750 < 800),
                // while fit reaches 4 (the width is still 1000) and stops before 8.
                scale *= 2;
            }
        }
        // Keeps the result at least 1 when the image is smaller than the target, for example
        // 500/1000 = 0.
        return Math.max(1, scale);
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, ImageDecodingInfo info, ImageSize target,
            ImageScaleType scaleType, boolean crop) {
        Matrix m = new Matrix();
        boolean changed = false;
        if ((scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED)
                && target != null && target.width > 0 && target.height > 0) {
            float sw = (float) target.width / bitmap.getWidth();
            float sh = (float) target.height / bitmap.getHeight();
            // Crop takes the larger factor so both sides cover the target, fit the smaller so both
            // fit: a 2000x1000 bitmap to 1000x800 gives 0.8 (1600x800) or 0.5 (1000x500).
            float scale = crop ? Math.max(sw, sh) : Math.min(sw, sh);
            // EXACTLY only shrinks; EXACTLY_STRETCHED also enlarges; a factor of exactly 1 adds no
            // scale.
            if (scale < 1f || (scale > 1f && scaleType == ImageScaleType.EXACTLY_STRETCHED)) {
                m.setScale(scale, scale);
                changed = true;
            }
        }
        // EXIF is read only for the FILE scheme, since ExifInterface is given the path.
        if (info.getParam().isConsiderExifParams() && info.getScheme() == ImageScheme.FILE) {
            int degrees = exifRotation(info.getFilePath());
            if (degrees != 0) {
                // postRotate applies the rotation after the scale already in the matrix.
                m.postRotate(degrees);
                changed = true;
            }
        }
        if (!changed) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // Recycles the sampled bitmap only when createBitmap returned a different one, so the
        // result is never recycled.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    private static int exifRotation(String path) {
        try {
            // Any other orientation value, flips included, gives no rotation.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w("ImageCache", "ImageDecoder exif: " + path, e);
            // An unreadable EXIF block just means no rotation.
            return 0;
        }
    }
}
