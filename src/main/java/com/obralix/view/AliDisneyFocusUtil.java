/*
 * Replaces the base focus frame's plain drawing with a fade-in and a grow-in. Each drawn frame
 * raises the nine-patch alpha. For 200 ms after each focus change, the frame grows from the
 * focused view's unscaled screen size to its current scaled size. Because the animation total is
 * zero and drawRect jumps to the new target on reset, the frame jumps to each newly focused view
 * instead of sliding there.
 */
package com.obralix.view;

import android.content.Context;
import android.view.View;

public class AliDisneyFocusUtil extends AliFocusUtil {

    /**
     * Alpha rises 25 per drawn frame, so it goes 0, 25, … 250 and is capped at 255 on the eleventh
     * frame after a reset.
     */
    private static final int ALPHA_INCREMENT_STEP = 25;

    public AliDisneyFocusUtil(Context context, View layout, int focusBitmapResId) {
        super(context, layout, focusBitmapResId);
    }

    private int alpha = 0; //图片的透明度
    /**
     * Returned as the base animation length. Zero makes the ratios in updateRect infinite once any
     * time has passed, so the position snaps straight to the focused view.
     */
    protected long disneyAnimTimeTotal = 0;

    @Override
    protected void resetAlpha() {
        alpha = 0;
    }

    @Override
    protected void incrementAlpha() {
        alpha += ALPHA_INCREMENT_STEP;
        if (alpha > 255) {
            alpha = 255;
        }
        if (nineDraw != null) {
            nineDraw.setAlpha(alpha);
        }
    }

    @Override
    protected long getAnimTimeTotal() {
        return disneyAnimTimeTotal;
    }

    private long scaleAnimStart; //焦点伸缩动画开始时间
    private long scaleAnimTimeTotal = 200; //焦点伸缩动画总时间
    private long scaleTimePassed = 0;//焦点伸缩动画已经经过的时间

    @Override
    protected void resetScaleStartTime() {
        scaleAnimStart = System.currentTimeMillis();
        // Also moves drawRect onto the new target, since updateRect has already set desRect before
        // calling this.
        drawRect.set(desRect);
    }

    @Override
    protected void incrementScale(float destLeft, float destTop, float destRight, float destBottom) {
        scaleTimePassed = System.currentTimeMillis() - scaleAnimStart;
        double ppp = scaleTimePassed / (double) scaleAnimTimeTotal;

        if (ppp >= 1) {
            ppp = 1;
        }
        // Growth of the destination over the unscaled screen size. For example, a 300-wide dest
        // over a 200-wide initial rect gives 100; at ppp 0.5 the left edge sits 100 / 2 * 0.5 = 25
        // inside destLeft.
        int scaleWidth = (int) (destRight - destLeft - (initDestScreenRect.right - initDestScreenRect.left));
        int scaleHeight = (int) (destBottom - destTop - (initDestScreenRect.bottom - initDestScreenRect.top));

        int nineRectLeft = (int) (destLeft + scaleWidth / 2 * (1 - ppp) - paddingRect.left);
        int nineRectTop = (int) (destTop + scaleHeight / 2 * (1 - ppp) - paddingRect.top);
        int nineRectRight = (int) (destRight - scaleWidth / 2 * (1 - ppp) + paddingRect.right);
        int nineRectBottom = (int) (destBottom - scaleHeight / 2 * (1 - ppp) + paddingRect.bottom);

        nineRect.set(nineRectLeft, nineRectTop, nineRectRight, nineRectBottom);
    }
}
