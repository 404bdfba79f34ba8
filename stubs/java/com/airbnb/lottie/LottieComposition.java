/*
 * Stand-in for Lottie's LottieComposition: the size, frame range, frame rate and image assets of a
 * Lottie JSON file ("w", "h", "ip", "op", "fr", "assets" with "p" file names). Layers are not read;
 * LottieAnimationView draws the progress itself.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LottieComposition {
    private static final String TAG = "LottieComposition";

    final int width;
    final int height;
    final float startFrame;
    final float endFrame;
    final float frameRate;
    final List<String> imageFiles = new ArrayList<String>();

    LottieComposition(JSONObject json) {
        width = json.optInt("w");
        height = json.optInt("h");
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", 0);
        frameRate = (float) json.optDouble("fr", 30);
        JSONArray assets = json.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            String file = assets.optJSONObject(i).optString("p", null);
            if (file != null) {
                imageFiles.add(file);
            }
        }
    }

    /** Play time of the whole composition at speed 1, in ms. */
    public long getDuration() {
        return (long) ((endFrame - startFrame) / frameRate * 1000);
    }

    public static class Factory {
        /**
         * Reads the asset now and reports it on the main looper, as the library does after
         * loading in the background.
         */
        public static void fromAssetFileName(Context context, String fileName, final OnCompositionLoadedListener listener) {
            LottieComposition composition = null;
            try {
                InputStream in = context.getAssets().open(fileName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                composition = new LottieComposition(new JSONObject(out.toString("UTF-8")));
            } catch (Exception e) {
                Log.e(TAG, "cannot read " + fileName, e);
            }
            final LottieComposition result = composition;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompositionLoaded(result);
                }
            });
        }
    }
}
