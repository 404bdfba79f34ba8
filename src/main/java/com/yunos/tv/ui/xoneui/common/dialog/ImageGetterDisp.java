/*
 * An Html.ImageGetter treats each img source string as a numeric drawable resource id and loads it
 * as a bitmap. It fits the image into a fixed line height and shifts it right by a set offset.
 */
package com.yunos.tv.ui.xoneui.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.StrUtils;

public class ImageGetterDisp implements Html.ImageGetter {
    private Context mContext;
    private int mHeight;
    private int mOffsetX;

    public ImageGetterDisp(Context cx, int height, int offsetX) {
        // The application context is kept so the getter does not hold the caller's context.
        mContext = cx.getApplicationContext();
        mHeight = height;
        mOffsetX = offsetX;
    }

    /**
     * Returns null unless the source converts to a non-negative id, with -1 passed as the
     * fallback. The resource must be a BitmapDrawable, or the cast throws.
     */
    public Drawable getDrawable(String source) {
        int resId;

        resId = StrUtils.toInt(source, -1);

        BitmapDrawable d = null;

        if(-1 < resId) {

            Resources res = mContext.getResources();

            d = (BitmapDrawable) res.getDrawable(resId);

            int x=0;
            int y=0;

            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();

            // With mHeight 40, an 80x60 image gets ratio 0.667 and becomes 53x40 at y 0. A 20x20
            // image keeps its size and is centred at y = (40-20)/2 = 10.
            if(height > mHeight) {
                double ratio = 1.0*mHeight/height;
                height = mHeight;
                width *= ratio;
            } else {
                y = (mHeight - height)/2;
            }

            x += mOffsetX;

            if(!AppLog.isOnline()) {
                AppLog.d("ImageGetterDisp: ", " x = " + x + " ,y = " + y + ", width = " + width + ",height =" + height);
            }

            d.setBounds(x, y, x+width, y+height);

        }
        return d;
    }
}
