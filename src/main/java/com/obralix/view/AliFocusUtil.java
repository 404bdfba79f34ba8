/*
 * Draws a nine-patch focus frame on a host view's canvas that tracks whichever view in the window
 * holds focus. Each onDraw finds the focused view and lets updateRect move drawRect from srcRect
 * towards desRect along mInterpolator over timeTotal. It then stretches the result by any scale or
 * view animation on the target and passes it to the incrementAlpha and incrementScale hooks, which
 * set nineRect, where the drawable is drawn. onDraw invalidates the host to get the next frame
 * until the rect has been unchanged on more than 90 frames; invalidate() resets that count.
 * Subclasses change the look through the hooks and getAnimTimeTotal.
 */
package com.obralix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.obralix.interpolator.AliTweenInterpolator;

public class AliFocusUtil {

    protected Matrix targetMatrix;

    protected long animStart;

    protected Context mContext;
    protected View mLayout;
    protected Rect drawRect = new Rect(); // 源焦点随 timePass时间 不断变化的位置
    protected Rect srcRect = new Rect(); // 移动焦点的源Rect（相对于父容器）
    /**
     * Null until setScreenRect runs in the constructor. After a focus change, updateRect sets it
     * to the focused view's rect relative to mLayout.
     */
    protected Rect desRect; // 移动焦点的目标Rect（相对于父容器）

    protected Rect mTempRect = new Rect();

    protected Rect initDestRect = new Rect();// 真正开始模拟动画时焦点的目标位置
    /**
     * Focused view's screen rect as last seen. updateRect subtracts it from the current screen
     * rect to get this frame's movement, then refreshes it every frame.
     */
    protected Rect destScreenRect = new Rect();// 真正开始模拟动画时焦点的目标位置（相对于屏幕）
    /**
     * Copied once on each focus change and left alone afterwards, so subclasses can compare the
     * current destination against the size the view had when it gained focus.
     */
    protected Rect initDestScreenRect = new Rect();// 真正开始模拟动画时焦点的目标位置（相对于屏幕）
    protected boolean focusMoving;
    protected Rect nineRect = new Rect(); //最终上层焦点scalebitmapd的Rect
    protected long animTimeTotal = 600;// 焦点动画花费的总时间
    protected long timePassed = 0; // 焦点动画渐进式慢慢播放动画到现在已经的经过时间
    protected long lastMovingTime;
    protected long initMovingTime;
    protected long timeTotal; // 这组模拟运动消耗的时间
    protected NinePatchDrawable nineDraw;
    protected View mTargetView;// 当前目标View

    /**
     * Distance between the centres of srcRect and desRect at the focus change. Zero means no
     * horizontal travel and lets the Y branches in updateRect run.
     */
    protected int totalDistanceX; // 移动焦点
    protected int totalDistanceY;
    protected int movingFocusLeft;
    protected int movingFocusTop;
    protected int focusViewMovingVelocityX;
    protected int focusViewMovingVelocityY;
    /**
     * Sum of the absolute per-frame screen movement of the focused view since the focus change. It
     * is compared with the interpolated expected distance to decide when to start chasing.
     */
    protected int focusViewAccmulateDistanceX;
    protected int focusViewAccmulateDistanceY;
    protected View dstFocusView;// 当前拿到焦点的目标视图
    protected View srcFocusView;// 当前失去焦点的源视图，暂时没用

    protected boolean isAnimPlaying = false;
    protected boolean isVisablEnable = true; // 焦点框是否可见
    protected boolean isStopDraw;
    /**
     * Scales the 18-pixel overhang in setScreenRect and the vertical insets in setFocusRect.
     */
    protected float DIV_W = 1.0f; // 宽度的调整比率
    protected float DIV_H = 1.0f; // 高度的调整比率
    protected boolean isSetView = false;
    protected boolean iskeyEventOver = false;
    protected Interpolator mInterpolator = AliTweenInterpolator.SCROLL_INTERPOLATOR;
    protected Rect focusViewRect = new Rect();
    protected Rect rootViewRect = new Rect();
    private int[] tempLoc = new int[2];
    protected static final int SHOWFOCUS = 0;
    protected static final int HIDEFOCUS = 1;

    protected boolean chasingFocusX = true; //是否一旦开始根据速度追X的动画
    protected boolean chasingFocusY = true;//是否一旦开始根据速度追Y的动画

    protected float jitter = 0;//设定抖动系数jitter，当chasingFocusX和chasingFocusY都为true且下一个View刚好Width和Height都小于上一个View的抖动因子。

    protected boolean viewChanged = false;

    protected float ratioX = 1.0f;
    protected float ratioY = 1.0f;
    /**
     * Translation taken from the target animation's matrix and added to both edges of the drawn
     * rect.
     */
    protected int pivotX = 0;
    protected int pivotY = 0;
    /**
     * Drawable padding, refreshed on every visible onDraw. nineRect is grown by it so the
     * nine-patch content area lines up with the computed rect.
     */
    protected Rect paddingRect = new Rect();
    protected float[] matrixValue = new float[9];
    protected Transformation targetTransformation = new Transformation();
    protected Animation targetViewAnimation;

    protected int mFocusBitmapResId = -1;

    private float oldDestLeft = 0;
    private float oldDestRight = 0;
    private float oldDestTop = 0;
    private float oldDestBottom = 0;
    private static final int TOTAL_COUNT = 90;
    /**
     * Counts frames whose rect matched the previous one since the last invalidate(). A changed
     * rect does not clear it.
     */
    private int count = 0;
    /**
     * When set, only the drawing call is skipped; positions, alpha and redraw requests still
     * advance.
     */
    private boolean noDraw = false;

    public void setNoDraw(boolean noDraw) {
        this.noDraw = noDraw;
    }

    /**
     * Bound to the looper of the thread that builds this object, and delivers the delayed show and
     * hide requests from setFocusVisible.
     */
    protected Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOWFOCUS)
                setFocusVisible(true);

            if (msg.what == HIDEFOCUS)
                setFocusVisible(false);

        }

    };

    public AliFocusUtil(Context context, View layout, int focusBitmapResId) {
        mContext = context;
        mLayout = layout;
        mFocusBitmapResId = focusBitmapResId;
        // Order matters: setScreenRect creates desRect, which startFocus then clears, so
        // startFocus cannot run first.
        initializeFocusFrame();
    }

    protected void initializeFocusFrame() {
        setViewFocusBitmap(mContext.getResources(), mFocusBitmapResId);
        setScreenRect();
        startFocus();
    }

    /**
     * 需要指定焦点的resource
     */
    public void setViewFocusBitmap(Resources res, int resId) {
        // If the resource is missing or not a nine-patch, the exception is printed and nineDraw
        // keeps its previous value. While it is null, positions still update but nothing is drawn.
        try {
            nineDraw = (NinePatchDrawable) res.getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setScreenRect() {
        int screen_height = 1080;
        int screen_width = 1920;


        // With DIV_W 1.0 this is 18, giving a desRect of (-18, -18, 1938, 1098) around a 1920 by
        // 1080 area.
        int inRectLength = (int) (18 * DIV_W);
        desRect = new Rect(-inRectLength, -inRectLength, screen_width + inRectLength
                , screen_height + inRectLength);
        mLayout.invalidate();
    }

    public void onDraw(Canvas canvas) {
        View curFocus = mLayout.getRootView().findFocus();
        // With nothing focused the host is invalidated anyway, so frames keep coming and drawing
        // starts as soon as a view takes focus.
        if (curFocus == null) {
            mLayout.invalidate();
            return;
        }

        updateRect(curFocus);
        if (isVisablEnable) {
            // On the first visible frame updateRect has already pointed desRect at the focused
            // view. Copying it into drawRect and srcRect shows the frame there at once instead of
            // growing from startFocus's empty rect.
            if (!isSetView) {
                drawRect.set(desRect);
                srcRect.set(desRect);
                isSetView = true;
            }

            if (nineDraw != null) {
                nineDraw.getPadding(paddingRect);
            }

            // mTargetView is non-null here because updateRect has just set it to curFocus.
            targetViewAnimation = mTargetView.getAnimation();
            if (targetViewAnimation != null) {
                getTargetMatrixOrScale();
            } else {
                // Without a view animation, the view's scale properties are used only when scaleX
                // exceeds 1; otherwise both ratios fall back to 1.
                if (mTargetView.getScaleX() > 1) {
                    ratioX = mTargetView.getScaleX();
                    ratioY = mTargetView.getScaleY();
                    pivotX = 0;
                    pivotY = 0;
                } else {
                    ratioX = 1.0f;
                    ratioY = 1.0f;
                    pivotX = 0;
                    pivotY = 0;
                }

            }
            float destLeft = drawRect.left + pivotX;
            // Width is scaled from the left edge, then shifted by the pivot. For example, left
            // 100, width 200, ratio 1.1 and pivot -10 give destLeft 90 and destRight 310.
            float destRight = drawRect.left + (drawRect.right - drawRect.left) * ratioX + pivotX;
            float destTop = drawRect.top + pivotY;
            float destBottom = drawRect.top + (drawRect.bottom - drawRect.top) * ratioY + pivotY;


            // Hooks run after the destination is known, and incrementScale must leave nineRect set
            // because it is used as the drawable bounds next.
            incrementAlpha();
            incrementScale(destLeft, destTop, destRight, destBottom);

            if(!noDraw && nineDraw != null) {
                nineDraw.setBounds(nineRect);
                nineDraw.draw(canvas);
            }

            // 位置连续不变超过TOTAL_COUNT帧后停止重绘，直到invalidate()重置计数
            if (oldDestLeft == destLeft && oldDestTop == destTop && oldDestRight == destRight && oldDestBottom == destBottom) {
                count++;
                if (count > TOTAL_COUNT) {
                    return;
                }
            }

            oldDestLeft = destLeft;
            oldDestTop = destTop;
            oldDestRight = destRight;
            oldDestBottom = destBottom;

            mLayout.invalidate();

        }
    }

    /**
     * Subtracts the two window locations to get v's offset inside mLayout, then uses the measured
     * size. A host at (0, 40) and a view at (100, 140) with a measured size of 200 by 100 give
     * (100, 100, 300, 200).
     */
    public void getViewRectRelativeToSelf(View v, Rect r) {
        mLayout.getLocationInWindow(tempLoc);
        int x = tempLoc[0];
        int y = tempLoc[1];
        v.getLocationInWindow(tempLoc);
        int vX = tempLoc[0];
        int vY = tempLoc[1];
        int left = vX - x;
        int top = vY - y;
        r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    /**
     * Returns an empty rect for null and uses the laid-out width and height.
     */
    protected Rect getScreenRect(View v) {
        Rect rect = new Rect();
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + v.getWidth(), location[1]
                    + v.getHeight());
        }
        return rect;
    }

    public Rect getFocusViewRect(View v) {
        Rect rect = new Rect();
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Horizontal padding is applied twice and vertical padding once.
            rect.set(location[0] - paddingRect.left * 2, location[1] - paddingRect.top, location[0] + v.getWidth() + paddingRect.right * 2, location[1]
                    + v.getHeight() + paddingRect.bottom);
        }
        return rect;
    }

    private void updateRect(View curFocus) {
        if (curFocus == null) {
            return;
        }
        // 当前焦点与目标View不同，说明焦点被改变，就重新初始化数据
        if (curFocus != mTargetView) {
            // srcRect takes the current drawRect, so a new glide starts wherever the frame is now,
            // even in the middle of an earlier animation.
            srcFocusView = dstFocusView;
            mTargetView = curFocus;
            dstFocusView = curFocus;
            getViewRectRelativeToSelf(curFocus, focusViewRect);
            destScreenRect = getScreenRect(curFocus);

            initDestScreenRect.set(destScreenRect);
            int drawToDestLeft = Math.abs(desRect.left - drawRect.left);
            srcRect.set(drawRect);
            desRect.set(focusViewRect);
            initDestRect.set(desRect);

            movingFocusLeft = curFocus.getLeft();
            movingFocusTop = curFocus.getTop();
            timePassed = 0L;
            animStart = System.currentTimeMillis();
            timeTotal = getAnimTimeTotal();
            focusViewMovingVelocityX = 0;
            focusViewMovingVelocityY = 0;
            focusViewAccmulateDistanceX = 0;
            focusViewAccmulateDistanceY = 0;

            // Integer centres. For example, src 0..200 and des 300..500 give centres 100 and 400,
            // so totalDistanceX is 300.
            int desCenterX = (desRect.left + desRect.right) / 2;
            int srcCenterX = (srcRect.left + srcRect.right) / 2;
            int desCenterY = (desRect.top + desRect.bottom) / 2;
            int srcCenterY = (srcRect.top + srcRect.bottom) / 2;

            totalDistanceX = Math.abs(desCenterX - srcCenterX);
            totalDistanceY = Math.abs(desCenterY - srcCenterY);
            iskeyEventOver = false;
            lastMovingTime = animStart;
            initMovingTime = animStart;
            jitter = 0;
            chasingFocusX = chasingFocusY = focusMoving = false;
            viewChanged = true;

            // Called after desRect holds the new target, so a subclass reset can copy it.
            resetAlpha();
            resetScaleStartTime();

        } else {
            // Same focused view as the last frame: follow its movement on screen.
            long curTime = System.currentTimeMillis();

            long stepTime = curTime - lastMovingTime;//当前时间和上次相距的时间stepTime
            // If timeTotal is zero this becomes infinite and is clamped to 1 below.
            float timeElapsed = ((curTime - initMovingTime) / 1.0f) / timeTotal;//当前时间距离initMovingTime的占比时间，要初始化滑动占total的百分比

            if (timeElapsed > 1) {
                timeElapsed = 1;
            }

            // 获得焦点的当前位置
            Rect screenFocusViewRect = getScreenRect(curFocus);
            getViewRectRelativeToSelf(curFocus, focusViewRect);
            timeElapsed = mInterpolator.getInterpolation(timeElapsed);//算出当前时间所占化的百分比

            // 获得按拿到焦点时间算出的时间占比算出的理论距离
            int expectedDistanceX = (int) (totalDistanceX * timeElapsed);
            int expectedDistanceY = (int) (totalDistanceY * timeElapsed);

            // Movement since the last frame scaled to pixels per 50 ms.
            focusViewMovingVelocityX = (int) (((screenFocusViewRect.left - destScreenRect.left) * 50) / (stepTime / 1.0f));
            focusViewMovingVelocityY = (int) (((screenFocusViewRect.top - destScreenRect.top) * 50) / (stepTime / 1.0f));

            //算出这一帧View刚好要移动的距离
            int ViewMovingDistanceX = screenFocusViewRect.left - destScreenRect.left;
            int ViewMovingDistanceY = screenFocusViewRect.top - destScreenRect.top;
            lastMovingTime = curTime;

            focusViewAccmulateDistanceX += Math.abs(ViewMovingDistanceX);//累加
            focusViewAccmulateDistanceY += Math.abs(ViewMovingDistanceY);//累加

            //是否一旦开始根据速度追X的动画
            if (focusMoving && totalDistanceX != 0 && ViewMovingDistanceX == 0) {
                chasingFocusX = true;
                focusMoving = false;
            } else if (!chasingFocusX && (expectedDistanceX > 0.35 * totalDistanceX)
                    && focusViewAccmulateDistanceX < expectedDistanceX) {
                chasingFocusX = true;
                timeTotal = getAnimTimeTotal();
                animStart = curTime;
                lastMovingTime = curTime;
                initMovingTime = animStart;
                srcRect.set(drawRect);
            }

            //是否一旦开始根据速度追Y的动画
            if (focusMoving && ViewMovingDistanceY == 0) {
                chasingFocusY = true;
                focusMoving = false;
            } else if ( focusMoving && !chasingFocusY && (expectedDistanceY > 0.35 * totalDistanceY) && (focusViewAccmulateDistanceY < expectedDistanceY * 0.95)) {// 判断Y速度
                chasingFocusY = true;
                animStart = curTime;
                lastMovingTime = curTime;
                initMovingTime = animStart;
                srcRect.set(drawRect);
            }

            // Only the first matching branch runs. With a nonzero X distance one of the first two
            // always matches, so the Y branches run only when totalDistanceX is zero.
            if (totalDistanceX != 0 && chasingFocusX) {
                //一旦开始根据速度追X的动画————根据速度接着画就好，并且把目标框的X值改变，重新开始一个动画
                destScreenRect.set(screenFocusViewRect);
                // While chasing, desRect is the view's live rect every frame.
                desRect.set(focusViewRect);
                focusMoving = true;
            } else if (totalDistanceX != 0 && !chasingFocusX) {
                //在目标View没有开始滑动，或者没有达到目标View滑动距离的35%时，返回焦点滑动效果。
                focusMoving = true;
                getViewRectRelativeToSelf(mLayout.getRootView(), rootViewRect);

                int srcCenterX = (drawRect.left + drawRect.right) / 2;
                int dstWidth = desRect.width();
                // Pins desRect's horizontal centre to drawRect's current centre while keeping the
                // target width.
                desRect.set(srcCenterX - dstWidth / 2, desRect.top, srcCenterX
                        + dstWidth / 2, desRect.bottom);
                destScreenRect.set(screenFocusViewRect);
            } else if (focusMoving && totalDistanceX != 0) {
                //焦点X滑动完成
                srcRect.set(drawRect);
                desRect.set(focusViewRect);
                focusMoving = false;
                destScreenRect.set(screenFocusViewRect);
            } else if (totalDistanceY != 0 && chasingFocusY) {
                //一旦开始根据速度追Y的动画——根据速度接着画就好，并且把目标框的Y值改变，重新开始一个动画
                focusMoving = true;
                destScreenRect.set(screenFocusViewRect);
                desRect.set(focusViewRect);
            } else if (totalDistanceY != 0 && !chasingFocusY) {
                //在目标View没有开始滑动，或者没有达到目标View滑动距离的35%时，返回焦点滑动效果。
                focusMoving = true;
                getViewRectRelativeToSelf(mLayout.getRootView(), rootViewRect);

                int srcCenterY = (drawRect.top + drawRect.bottom) / 2;
                int dstHeight = desRect.height();
                desRect.set(desRect.left, srcCenterY - dstHeight / 2, desRect.right, srcCenterY
                        + dstHeight / 2);
                destScreenRect.set(screenFocusViewRect);
            } else if (totalDistanceX == 0 && totalDistanceY == 0) {
                destScreenRect.set(screenFocusViewRect);
                focusMoving = false;
                timePassed = System.currentTimeMillis() - animStart;

                chasingFocusX = chasingFocusY = false;
            }

            // Refreshed whichever branch ran, so the next frame measures movement from this
            // position.
            destScreenRect.set(screenFocusViewRect);

            timePassed = System.currentTimeMillis() - animStart;

            double pp = timePassed / (double) timeTotal;

            // Animation done: snap to the view and clear the motion state. animStart is unchanged,
            // so later frames land here again and drawRect copies the view's live rect each time.
            if (pp >= 1) {
                desRect.set(focusViewRect);
                drawRect.set(desRect);
                srcRect.set(drawRect);
                destScreenRect.set(screenFocusViewRect);
                focusViewMovingVelocityY = 0;
                focusViewMovingVelocityX = 0;
                focusViewAccmulateDistanceX = 0;
                focusViewAccmulateDistanceY = 0;
                totalDistanceX = totalDistanceY = 0;
                initMovingTime = 0;
                focusMoving = false;
                chasingFocusX = chasingFocusY = false;
                viewChanged = false;

            } else {
                pp = mInterpolator.getInterpolation((float) pp);

                // Each edge moves the interpolated share of its own gap. For example, src left
                // 100, des left 300 and pp 0.5 give nl 100 and newLeft 200.
                int nl = (int) ((desRect.left - srcRect.left) * pp);
                int nt = (int) ((desRect.top - srcRect.top) * pp);
                int nr = (int) ((desRect.right - srcRect.right) * pp);
                int nb = (int) ((desRect.bottom - srcRect.bottom) * pp);

                int newLeft = srcRect.left + nl;
                int newRight = srcRect.right + nr;

                drawRect.set(newLeft, srcRect.top + nt, newRight, srcRect.bottom + nb);
            }
        }
    }

    public void setFocusRect(Rect rect) {
        setFocusRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setFocusRect(int left, int top, int right, int bottom) {
        // 左右不变，上边向内收5、下边向内收9（按DIV_H缩放）
        int delation_Width = 0;
        int delation_Height = 5;

        // Left and right stay put, the top moves down 5 * DIV_H and the bottom up 9 * DIV_H. All
        // three rects take the result, so there is no glide.
        desRect.set((int) (left + DIV_W * delation_Width), (int) (top + DIV_H * delation_Height), (int) (right - DIV_W * delation_Width), (int) (bottom - DIV_H * 9));

        srcRect.set(desRect);
        drawRect.set(desRect);
    }

    /**
     * Uses screen coordinates, unlike updateRect, which works relative to mLayout.
     */
    public void setFocusRect(View v) {
        if (v != null) {
            int[] location = new int[2];
            Rect rect = new Rect(mTempRect);
            v.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
            setFocusRect(rect);
        }
    }

    private void startFocus() {
        srcRect.set(drawRect);
        // The empty desRect is replaced by the first onDraw once a view is focused.
        desRect.set(0, 0, 0, 0);
        timeTotal = getAnimTimeTotal();
        timePassed = 0;
        animStart = System.currentTimeMillis();
        isAnimPlaying = true;
        mLayout.invalidate();
    }

    public void setFocusVisible(boolean isVisible) {
        // Only an actual change triggers a redraw.
        if (isVisablEnable != isVisible) {
            isVisablEnable = isVisible;
            mLayout.invalidate();
        }
    }

    public void setFocusVisible(boolean isVisible, int delayedtimeMills) {
        // Earlier pending messages are not removed, so each one still applies when it fires.
        if (delayedtimeMills < 0)
            delayedtimeMills = 0;

        if (isVisible) {
            mhandler.sendEmptyMessageDelayed(SHOWFOCUS, delayedtimeMills);
        } else {
            mhandler.sendEmptyMessageDelayed(HIDEFOCUS, delayedtimeMills);
        }
    }

    protected void getTargetMatrixOrScale(){
        // View animations run on the animation clock, which counts from boot.
        long duration = AnimationUtils.currentAnimationTimeMillis();
        // Matrix entries 0 and 4 are the x and y scales, and 2 and 5 are the x and y translations.
        targetViewAnimation.getTransformation(duration, targetTransformation);
        targetMatrix = targetTransformation.getMatrix();
        targetMatrix.getValues(matrixValue);
        ratioX = matrixValue[0];
        ratioY = matrixValue[4];
        pivotX = (int) matrixValue[2];
        pivotY = (int) matrixValue[5];
        if (ratioX == 1) {
            ratioX = mTargetView.getScaleX();
        }
        if (ratioY == 1) {
            ratioY = mTargetView.getScaleY();
        }
    }

    protected void resetAlpha(){}

    protected void incrementAlpha(){}

    protected void resetScaleStartTime() {}

    protected void incrementScale(float destLeft, float destTop, float destRight, float destBottom) {
        // Grows the destination by the drawable padding on each side.
        nineRect.set((int) destLeft - paddingRect.left, (int) (destTop - paddingRect.top), (int) (destRight + paddingRect.right), (int) (destBottom + paddingRect.bottom));
    }


    protected long getAnimTimeTotal() {
        return animTimeTotal;
    }

    public Rect getFocusOutlineRect() {
        return nineRect;
    }

    public void invalidate() {
        // The only place count is reset, and so the only way to resume frames after onDraw stops
        // requesting them.
        count = 0;
        mLayout.invalidate();
    }

    public int getFocusBitmapResId() {
        return mFocusBitmapResId;
    }

    public void setFocusBitmapResId(int resId) {
        mFocusBitmapResId = resId;
    }
}
