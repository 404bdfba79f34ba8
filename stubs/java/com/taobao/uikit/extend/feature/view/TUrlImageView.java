/*
 * Stand-in for the UI kit's (com.taobao.uikit) URL image view: shows the place-holder, fetches the
 * URL over HTTP on a worker thread, decodes it, applies the options' effects and shows it; a
 * failure is told to the fail listener and the place-holder stays.
 */
package com.taobao.uikit.extend.feature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.phenix.compat.effects.CropCircleBitmapProcessor;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.uikit.extend.feature.features.PhenixOptions;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TUrlImageView extends ImageView {
    private IPhenixListener<FailPhenixEvent> mFailListener;

    public TUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceHoldImageResId(int resId) {
        setImageResource(resId);
    }

    public void failListener(IPhenixListener<FailPhenixEvent> listener) {
        mFailListener = listener;
    }

    public void setImageUrl(final String url, final PhenixOptions options) {
        // There is no cache: every call downloads the URL again on a new thread, while the image
        // library serves repeated URLs from its cache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = conn.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null && options != null) {
                    for (CropCircleBitmapProcessor p : options.processors) {
                        bitmap = p.process(bitmap);
                    }
                }
                final Bitmap result = bitmap;
                final int resultCode = code;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setImageBitmap(result);
                        } else if (mFailListener != null) {
                            mFailListener.onHappen(new FailPhenixEvent(url, resultCode));
                        }
                    }
                });
            }
        }, "TUrlImageView").start();
    }
}
