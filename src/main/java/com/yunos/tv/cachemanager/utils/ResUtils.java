/*
 * Static helpers for fonts, resource lookups and window backgrounds. The font and resource getters
 * resolve through the context stored in MainApplication, so setApplication must run before them.
 * Typefaces are loaded from assets on first request and cached in public static fields.
 * setFrostedGlass takes the window of an Activity or Dialog and gives it either a bitmap
 * background with a mask layer or a plain color.
 */
package com.yunos.tv.cachemanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

public class ResUtils {

    private static final String TAG = "ResUtils";
    public static Typeface mFZZYRegular;
    public static Typeface mxh;
    public static Typeface mDinProRegular;
    public static Typeface mDinProRegularBlack;
    public static long keyDownTime = 0L;
    public static long showTime = 0L;
    public static long keyUpTime = 0L;
    public static long ASREndTime = 0L;
    public static long NLUEndTime = 0L;
    public static long finishTime = 0L;
    public static long showResultTime = 0L;


    /**
     * Loads the asset on the first call and returns the same Typeface on later calls.
     */
    public static Typeface getFZZYRegular() {
        if (null == mFZZYRegular) {
            mFZZYRegular = Typeface.createFromAsset(MainApplication.getApplication().getAssets(), "fonts/FZZY.ttf");
        }
        return mFZZYRegular;
    }

    public static Typeface getxh() {
        if (null == mxh) {
            mxh = Typeface.createFromAsset(MainApplication.getApplication().getAssets(), "fonts/FZZY.ttf");
        }
        return mxh;
    }

    /**
     *  type: true for bold, false for normal
     */
    public static Typeface getDinProRegular(boolean type) {
        if (type) {
            if (null == mDinProRegularBlack) {
                mDinProRegularBlack = Typeface.createFromAsset(MainApplication.getApplication().getAssets(), "fonts/DINOffcPro-Black.ttf");
            }
            return mDinProRegularBlack;
        } else {
            if (null == mDinProRegular) {
                mDinProRegular = Typeface.createFromAsset(MainApplication.getApplication().getAssets(), "fonts/DINOffcPro.ttf");
            }
            return mDinProRegular;
        }
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /**
     * Uses getDimensionPixelSize, so the dimension comes back converted to whole pixels.
     */
    public static int getDimension(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public static CharSequence getText(int id) {
        return getResources().getText(id);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static Resources getResources() {
        return MainApplication.getApplication().getResources();
    }


    /**
     * Recurses through every child of a ViewGroup and sets the typeface on each TextView leaf; a
     * ViewGroup itself never receives the typeface. Each level catches its own exceptions, so an
     * error is logged and skips only the subtree where it occurred.
     */
    public static void applyFont(final View root, final Typeface fontName) {
        try {
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyFont(viewGroup.getChildAt(i), fontName);
                }
            } else if (root instanceof TextView) {
                ((TextView) root).setTypeface(fontName);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error occured when trying to apply %s font for %s view", fontName, root));
            e.printStackTrace();
        }
    }

    /**
     * Returns null, so the Activity/Dialog overload of setFrostedGlass never gets a bitmap and
     * relies on the default color.
     */
    public static Bitmap getFrostedGlassBitmap(Context context) {
        return null;

    }

    /**
     * Layers are drawn in list order, so the color mask sits on top of the bitmap; a null bitmap
     * or any error gives null.
     */
    public static LayerDrawable getBlurBackground(Context context, Bitmap bitmap) {
        LayerDrawable background = null;
        try {
            ArrayList<Drawable> drawableList = new ArrayList<Drawable>();

            if (bitmap != null) {
                drawableList.add(new BitmapDrawable(context.getResources(), bitmap));

                int maskColor = 0x99000000;
                ColorDrawable maskDrawable = new ColorDrawable(maskColor);
                drawableList.add(maskDrawable);

                final Drawable[] drawables = new Drawable[drawableList.size()];
                drawableList.toArray(drawables);
                background = new LayerDrawable(drawables);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return background;
    }

    public static boolean setFrostedGlass(Window window, Bitmap bitmap, int defaultColor, boolean isApplyDefaultColor) {
        boolean result = false;

        // A recycled bitmap cannot be drawn, so it is treated as missing.
        bitmap = (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
        LayerDrawable lDrawable = bitmap != null ? getBlurBackground(window.getContext(), bitmap) : null;

        try {
            // The bitmap background takes precedence; the default color is used only when there is
            // no usable bitmap and isApplyDefaultColor is true. Otherwise the background is left
            // unchanged and false is returned.
            if (lDrawable != null) {
                window.setBackgroundDrawable(lDrawable);
                result = true;
            } else if (isApplyDefaultColor) {
                window.setBackgroundDrawable(new ColorDrawable(defaultColor));
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    /**
     * Only an Activity or Dialog supplies a window; any other object, or null, returns false
     * without touching anything.
     */
    public static boolean setFrostedGlass(final Object ContextObj, final int defaultColor, final boolean isApplyDefaultColor) {
        boolean result = false;
        if (ContextObj != null) {

            Window window = null;
            if (ContextObj instanceof Activity) {
                window = ((Activity) ContextObj).getWindow();
            } else if (ContextObj instanceof Dialog) {
                window = ((Dialog) ContextObj).getWindow();
            } else {
                return result;
            }

            Bitmap bitmap = getFrostedGlassBitmap(window.getContext());
            result = setFrostedGlass(window, bitmap, defaultColor, isApplyDefaultColor);
        }
        return result;
    }
}
