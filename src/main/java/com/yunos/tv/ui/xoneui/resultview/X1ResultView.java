/*
 * Shows a page of search result items as a grid of up to three horizontal rows inside a frame,
 * with subclasses supplying the layout ids and binding each item to its cell through refreshData.
 * updateView copies the new list into mDataList. It then either fills the cells at once or, on a
 * page change, fades the grid out, refills it when the fade ends and fades it back in. fillData
 * reuses cells already in the rows, inflates new ones when the rows run short, and hides leftover
 * cells from the last row backwards. Focus stays on the first row's container until the first
 * d-pad key hands it to the item cells; a click opens the item's URI and tells a weakly held
 * result manager which position was chosen.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.baseui.ImageLoader.ImageLoadParamCommon;
import com.yunos.tv.baseui.ImageLoader.ImageLoaderComponent;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoader;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoaderListener;
import com.yunos.tv.baseui.ImageLoader.LoadResultUtils;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.AsrFocusView;
import com.yunos.tv.ui.xoneui.common.widget.AsrRoundedImageView;
import com.yunos.tv.ui.xoneui.result.X1ResultManager;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;
import com.yunos.tv.utils.SysUtils;
import com.yunos.tv.utils.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must return the container, focus, title, number and tips view ids; returning -1 from
 * getFocusViewId turns off the first-key focus handoff in dispatchKeyEvent.
 */
public abstract class X1ResultView extends FrameLayout {

    protected static final String TAG = "X1ResultView";
    /**
     * Milliseconds used for the page-change fade out and in, and for each cycle of the number
     * badge wobble.
     */
    private static final int Duration_Time = 400;
    /**
     * Factor passed to DecelerateInterpolator for the show and hide sets; values above 1 make the
     * slowdown near the end stronger.
     */
    private static final float INTERPOLATOR_INT = 3.0f;
    /**
     * Cells per row. getView and getSelectPosition map a flat position to row two as position
     * minus this value, and to row three as position minus twice it, so with 6, position 8 is the
     * third cell of row two.
     */
    protected int mOnelineSize = 6;
    /**
     * Left margin in dp for every cell after the first in a row, converted with SysUtils.dip2px
     * when a new cell is added.
     */
    protected int mLeftMarginItem = -1;
    protected String mPackageName;
    /**
     * Cached install state of mPackageName, set in updateView and rechecked on click while still
     * false.
     */
    protected boolean isInstalled = false;
    /**
     * Held weakly so this view does not keep the result manager alive; read through
     * getResultManager, which may return null.
     */
    private WeakReference<X1ResultManager> mX1ResultManager;

    private int mMainLayoutResId;
    protected int mItemLayoutResId;
    protected Context mContext;
    private LayoutInflater mInflater;

    protected LinearLayout mContainerLayout;
    protected LinearLayout mContainerLayoutTwo;
    protected LinearLayout mContainerLayoutThree;
    private AsrFocusView mAsrFocusView;

    /**
     * Set once requestFocusForAllItem has moved focus onto the item cells; while false,
     * dispatchKeyEvent consumes the first d-pad press.
     */
    protected boolean mHasFocus;
    /**
     * Appearance animation for the tips area, loaded from tips_appear_animation in initViews.
     */
    private AnimationSet mAnimationSet;
    private AnimationSet mShowAnimationSet;
    private AnimationSet mHideAnimation;
    /**
     * When true, the delayed runnable posted by updateView plays the number badge wobble once and
     * then clears this flag.
     */
    private boolean firstSearch = false;
    /**
     * Bound to the main looper so delayed work touches views on the UI thread; destroyAllView
     * clears its queue.
     */
    protected Handler mHandler = new WeakHandler(Looper.getMainLooper(), null);

    protected IImageLoader mImageLoader = ImageLoaderComponent.getInstance().getmImageLoader();
    protected ImageLoadParamCommon mImageLoadParamHttp = null;
    /**
     * Items of the current page, indexed by the same flat position used for the cells;
     * destroyAllView sets it to null.
     */
    protected List<BaseResultItem> mDataList = new ArrayList<BaseResultItem>();

    /**
     * initViews calls the abstract id getters from this constructor, so a subclass's answers
     * cannot depend on its own instance fields, which are not yet set at that point.
     */
    public X1ResultView(Context context, int mainLayoutResId, int itemLayoutResId) {
        super(context);
        this.mMainLayoutResId = mainLayoutResId;
        this.mItemLayoutResId = itemLayoutResId;
        this.mContext = context;
        initImageLoader();
        initViews();
    }

    /**
     * Inflates the main layout into this frame and looks up the three rows, of which rows two and
     * three may be absent. It gives the first row container focus so key events reach this view
     * before any cell is focusable; the focus frame is shown but set not to draw until items take
     * focus.
     */
    private void initViews() {
        mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(mMainLayoutResId, this);
        mContainerLayout = (LinearLayout) findViewById(getViewIdContainerOne());
        mContainerLayoutTwo = (LinearLayout) findViewById(getViewIdContainerTwo());
        mContainerLayoutThree = (LinearLayout) findViewById(getViewIdContainerThree());
        mAsrFocusView = (AsrFocusView) findViewById(R.id.focusframe);
        mAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                R.anim.tips_appear_animation);

        if (mContainerLayout != null) {
            mContainerLayout.setFocusable(true);
            mContainerLayout.requestFocus();
        }
        if (mAsrFocusView != null) {
            mAsrFocusView.setVisibility(View.VISIBLE);
            mAsrFocusView.setNoDraw(true);
        }
    }

    private void initImageLoader() {
        initImageLoadParam();
    }

    /**
     * Width and height come from the x1_result_img dimensions; subclasses may override this to
     * change the decode size.
     */
    protected void initImageLoadParam() {
        mImageLoadParamHttp = new ImageLoadParamCommon();
        mImageLoadParamHttp.setHeight(ResUtils.getDimension(R.dimen.x1_result_img_height));
        mImageLoadParamHttp.setWidth(ResUtils.getDimension(R.dimen.x1_result_img_width));
    }

    /**
     * A null list keeps the previous items. The flag picks the path: a page change runs the hide
     * animation, whose end calls fillData and then the show animation; otherwise cells are
     * refilled at once. The package name and its install state are set at the end of the call.
     */
    public void updateView(List<? extends BaseResultItem> list, boolean isPageChange, String packageName) {
        AppLog.d(TAG, "updateView.");
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }
        if (isPageChange) {
            setHideAnimation(this, Duration_Time);
        } else {
            fillData();
        }
        // Seven seconds later, if this is still the first search, the number badges wobble once
        // and the flag is cleared both here and in X1Utils, so later updates skip it;
        // destroyAllView removes this pending runnable.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppLog.d(TAG, "updateView. run.");
                if (firstSearch) {
                    startAnimation();
                    setFirstSearch(false);
                    X1Utils.setFirstSearch(false);
                }
            }
        }, 7 * 1000);
        mPackageName = packageName;
        isInstalled = AppUtils.isAppInstalled(getContext(), mPackageName);
    }

    /**
     * Only first-row cells get the wobble; number views in rows two and three are left still.
     */
    private void startAnimation() {
        AppLog.d(TAG, "startAnimation.");
        if (mContainerLayout != null && mContainerLayout.getChildCount() > 0) {
            for (int i = 0; i < mContainerLayout.getChildCount(); i++) {
                View childView = mContainerLayout.getChildAt(i);
                View numberView = childView.findViewById(getNumberViewId());
                if (numberView != null) {
                    fillViewAnimator(numberView);
                }
            }
        }
    }

    /**
     * Each animator runs scale 1 to 1.06 and rotation 0 to 6 to -6 degrees and back in 400 ms,
     * then repeats 10 more times, so the wobble lasts 11 cycles, about 4.4 seconds.
     * requestFocusForAllItem later hides the number view.
     */
    private void fillViewAnimator(View view) {
        ObjectAnimator animator11 = ObjectAnimator
                .ofFloat(view, "scaleX", 1.0f, 1.06f, 1.0f, 1.06f, 1.0f)
                .setDuration(Duration_Time);
        ObjectAnimator animator12 = ObjectAnimator
                .ofFloat(view, "scaleY", 1.0f, 1.06f, 1.0f, 1.06f, 1.0f)
                .setDuration(Duration_Time);
        ObjectAnimator animator13 = ObjectAnimator.ofFloat(view, "rotation", 0, 6.0f, 0, -6.0f, 0)
                .setDuration(Duration_Time);
        animator11.setRepeatCount(10);
        animator12.setRepeatCount(10);
        animator13.setRepeatCount(10);
        AnimatorSet set = new AnimatorSet();
        set.play(animator11).with(animator12).with(animator13);
        set.start();
    }

    /**
     * Binds each item of mDataList to the cell at its position through getView, after hiding cells
     * beyond the list size. Click and focus listeners are set again on every fill, replacing the
     * previous ones.
     */
    public void fillData() {
        AppLog.d(TAG, "updateView,list is null = " + (mDataList == null));
        if (mDataList != null) {
            AppLog.d(TAG, "updateView,mDataList.size = " + mDataList.size());
            int updateCount = mDataList.size();
            hideRemainView(updateCount);
            for (int i = 0; i < updateCount; i++) {
                View view = getView(mDataList.get(i), i);

                View focusView = view.findViewById(getFocusViewId());
                final View titleView = view.findViewById(getTitleViewId());
                // A final copy, so each listener created in this pass keeps its own index and a
                // click opens that item.
                final int position = i;
                if (focusView != null) {
                    focusView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCurrentSelectListIndex(position);
                        }
                    });
                    // On focus the cell grows to 105% over 200 ms and a marquee title starts
                    // scrolling; on focus loss the cell shrinks back and the marquee stops.
                    focusView.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            PropertyValuesHolder pvhX;
                            PropertyValuesHolder pvhY;
                            if (hasFocus) {
                                pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.05f);
                                pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.05f);
                                if (titleView != null && titleView instanceof MarqueeTextView) {
                                    ((MarqueeTextView) titleView).startMarquee();
                                }
                            } else {
                                pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1.0f);
                                pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1.0f);
                                if (titleView != null && titleView instanceof MarqueeTextView) {
                                    ((MarqueeTextView) titleView).stopMarquee();
                                }
                            }
                            ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200)
                                    .start();
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides cells from the end, last row first and each row from its last child back, until the
     * total child count minus updateCount cells are gone. Example: rows of 6, 6 and 3 cells with
     * 10 items give 5 extra, so all 3 cells of row three and the last 2 of row two are hidden.
     * Cells that are kept are made visible again by getView.
     */
    protected void hideRemainView(int updateCount) {
        int childCountOne = mContainerLayout.getChildCount();
        int childCountOverall = childCountOne;
        if (mContainerLayoutTwo != null) {
            childCountOverall += mContainerLayoutTwo.getChildCount();
        }
        if (mContainerLayoutThree != null) {
            childCountOverall += mContainerLayoutThree.getChildCount();
        }
        int extraViewCount = childCountOverall - updateCount;
        if (extraViewCount > 0 && mContainerLayoutThree != null) {
            for (int i = mContainerLayoutThree.getChildCount() - 1; i >= 0; i--) {
                mContainerLayoutThree.getChildAt(i).setVisibility(View.GONE);
                extraViewCount--;
                if (extraViewCount == 0) {
                    break;
                }
            }
        }

        if (extraViewCount > 0 && mContainerLayoutTwo != null) {
            for (int i = mContainerLayoutTwo.getChildCount() - 1; i >= 0; i--) {
                mContainerLayoutTwo.getChildAt(i).setVisibility(View.GONE);
                extraViewCount--;
                if (extraViewCount == 0) {
                    break;
                }
            }
        }

        if (extraViewCount > 0) {
            for (int i = childCountOne - 1; i >= 0; i--) {
                mContainerLayout.getChildAt(i).setVisibility(View.GONE);
                extraViewCount--;
                if (extraViewCount == 0) {
                    break;
                }
            }
        }
    }

    /**
     * Returns the cell for a flat position, reusing row one while the position is below its child
     * count, then rows two and three, each made visible again. A new cell is inflated and appended
     * only when no existing cell covers the position. Either way, refreshData binds the item
     * before the cell is returned.
     */
    protected View getView(BaseResultItem item, int position) {
        View view = null;
        int childCountOne = mContainerLayout.getChildCount();
        int index;
        if (childCountOne > position) {
            view = mContainerLayout.getChildAt(position);
            view.setVisibility(View.VISIBLE);
        } else if (mContainerLayoutTwo != null
                && mContainerLayoutTwo.getChildCount() + childCountOne > position) {
            // The row-two index relies on row one holding exactly mOnelineSize cells, which it
            // does once the append branch below has filled it.
            index = position - mOnelineSize;
            view = mContainerLayoutTwo.getChildAt(index);
            view.setVisibility(View.VISIBLE);
        } else if (mContainerLayoutTwo != null && mContainerLayoutThree != null
                && (mContainerLayoutTwo.getChildCount() + childCountOne + mContainerLayoutThree
                        .getChildCount()) > position) {
            index = position - mOnelineSize - mOnelineSize;
            view = mContainerLayoutThree.getChildAt(index);
            view.setVisibility(View.VISIBLE);
        } else {
            // Inflated without a parent, so the row's addView attaches it with the params chosen
            // below.
            view = mInflater.inflate(mItemLayoutResId, null);

            LinearLayout.LayoutParams layoutParams;
            // The first cell of each row (positions 0, mOnelineSize and twice it) is added with
            // default params and no margin; the others get the dp left margin. With 6 per row,
            // position 7 goes to row two with a margin, and position 12 starts row three.
            if (position == 0) {
                mContainerLayout.addView(view);
            } else if (position < mOnelineSize) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = SysUtils.dip2px(mContext, mLeftMarginItem);
                mContainerLayout.addView(view, layoutParams);
            } else if (position == mOnelineSize) {
                mContainerLayoutTwo.addView(view);
            } else if (position < mOnelineSize * 2) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = SysUtils.dip2px(mContext, mLeftMarginItem);
                mContainerLayoutTwo.addView(view, layoutParams);
            } else if (position == mOnelineSize * 2) {
                mContainerLayoutThree.addView(view);
            } else {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = SysUtils.dip2px(mContext, mLeftMarginItem);
                mContainerLayoutThree.addView(view, layoutParams);
            }
        }
        refreshData(view, item, position);
        return view;
    }

    /**
     * Empty or null text leaves the tips untouched. The appear animation plays only when the tips
     * area is not yet visible (or the text view itself, when there is no tips_layout), so repeated
     * updates only change the text.
     */
    public void updateTips(String tipsText) {
        TextView textView = (TextView) findViewById(getTipsViewId());
        if (textView != null && !TextUtils.isEmpty(tipsText)) {
            textView.setText(tipsText);
            View tipsLayout = findViewById(R.id.tips_layout);
            if (tipsLayout != null) {
                if (tipsLayout.getVisibility() != View.VISIBLE) {
                    tipsLayout.startAnimation(mAnimationSet);
                }
                tipsLayout.setVisibility(View.VISIBLE);
            } else {
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.startAnimation(mAnimationSet);
                }
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first d-pad key while no item has focus only moves focus onto the items.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.d(TAG, "dispatchKeyEvent. event.keyCode = " + event.getKeyCode());
        boolean ret = false;
        // Only key-down is intercepted; the matching key-up goes through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                && !mHasFocus && getFocusViewId() != -1) {
            // The key is consumed here, so it does not also move focus away from the cell that
            // just received it.
            requestFocusForAllItem();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * Shows the focus frame and lets it draw, and makes the row container unfocusable so it stops
     * holding focus. It hides and clears every number badge and makes each cell's focus view
     * focusable. The first cell of row one receives focus, and mHasFocus is set even if no cell
     * was found.
     */
    protected void requestFocusForAllItem() {
        AppLog.d(TAG, "requestFocusForAllItem");
        if (mAsrFocusView != null) {
            mAsrFocusView.setVisibility(View.VISIBLE);
            mAsrFocusView.setNoDraw(false);
        }
        if (mContainerLayout != null) {
            mContainerLayout.setFocusable(false);
        }
        if (mContainerLayoutThree != null && mContainerLayoutThree.getChildCount() > 0) {
            for (int i = mContainerLayoutThree.getChildCount() - 1; i >= 0; i--) {
                View childView = mContainerLayoutThree.getChildAt(i);
                View numberView = childView.findViewById(getNumberViewId());
                if (numberView != null) {
                    numberView.setVisibility(GONE);
                    numberView.clearAnimation();
                }
                View focusView = childView.findViewById(getFocusViewId());
                if (focusView != null) {
                    focusView.setFocusable(true);
                }
            }
        }
        if (mContainerLayoutTwo != null && mContainerLayoutTwo.getChildCount() > 0) {
            for (int i = mContainerLayoutTwo.getChildCount() - 1; i >= 0; i--) {
                View childView = mContainerLayoutTwo.getChildAt(i);
                View numberView = childView.findViewById(getNumberViewId());
                if (numberView != null) {
                    numberView.setVisibility(GONE);
                    numberView.clearAnimation();
                }
                View focusView = childView.findViewById(getFocusViewId());
                if (focusView != null) {
                    focusView.setFocusable(true);
                }
            }
        }

        if (mContainerLayout.getChildCount() > 0) {
            for (int i = 0; i < mContainerLayout.getChildCount(); i++) {
                View childView = mContainerLayout.getChildAt(i);
                View numberView = childView.findViewById(getNumberViewId());
                if (numberView != null) {
                    numberView.setVisibility(GONE);
                    numberView.clearAnimation();
                }
                View focusView = childView.findViewById(getFocusViewId());
                if (focusView != null) {
                    focusView.setFocusable(true);
                    // Index 0 of row one is flat position 0, the item that takes focus.
                    if (i == 0) {
                        focusView.requestFocus();
                    }
                }
            }
        }
        mHasFocus = true;
    }

    /**
     * Scales the bitmap to exactly newWidth by newHight with separate x and y factors, so the
     * aspect ratio is not kept; for example, 400x300 to 200x200 uses 0.5 and about 0.667. The
     * source is recycled when a new bitmap was made, so callers must not use the input afterwards
     * unless the same object came back.
     */
    public static Bitmap getBitmap(Bitmap bitmap, int newWidth, int newHight) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) newWidth / w);
        float scaleHeight = ((float) newHight / h);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (bitmap != null && !bitmap.equals(temp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return temp;
    }

    protected boolean openCurrentSelectListIndex(int position) {
        AppLog.d(TAG, "openCurrentSelectListIndex position = " + position);
        Log.e("devlog", "isInstalled=" + isInstalled + "   ;mPackageName=" + mPackageName);
        // Rechecks the install state in case the app was installed after updateView.
        if (!isInstalled) {
            isInstalled = AppUtils.isAppInstalled(getContext(), mPackageName);
        }

        // Positions past the list return false. The manager is told which position ended the
        // result flow before the URI is opened; an exception from either step is logged and also
        // returns false.
        if (mDataList.size() > position) {
            BaseResultItem item = mDataList.get(position);
            try {
                X1ResultManager resultManager = getResultManager();
                if (resultManager != null) {
                    resultManager.onResultProcessEndWithSec(position, true);
                }
                AppUtils.openURI(mContext, item.uri, false);
                return true;
            } catch (Exception e1) {
                Log.e("devlog", String.valueOf(e1.getMessage()));
            }
        }
        return false;
    }

    /**
     * Fits loaded images to the result image dimensions before showing them in an ImageView; the
     * fail and process steps keep the default behavior.
     */
    protected IImageLoaderListener mImagLoadListenr = new IImageLoaderListener() {

        @Override
        public void onLoadFail(View container, ImageLoadParamCommon param) {
            super.onLoadFail(container, param);
        }

        @Override
        public Bitmap processBitmap(View container, Bitmap bitmap, ImageLoadParamCommon param) {

            return super.processBitmap(container, bitmap, param);
        }

        @Override
        public void onLoadComplete(View container, LoadResultUtils loadResult,
                ImageLoadParamCommon param) {

            // If scaling throws or yields a null or recycled bitmap, the loaded bitmap is shown as
            // is while it is still usable.
            if (container instanceof ImageView) {
                try {
                    Bitmap resultBitmap = X1ResultView.getBitmap(loadResult.bitmap,
                            ResUtils.getDimension(R.dimen.x1_result_img_width),
                            ResUtils.getDimension(R.dimen.x1_result_img_height));
                    if (resultBitmap == null || resultBitmap.isRecycled()) {
                        AppLog.d(TAG, "set resultBitmap");
                        ((ImageView) container).setImageBitmap(loadResult.bitmap);
                    } else {
                        AppLog.d(TAG, "set getBitmap");
                        ((ImageView) container).setImageBitmap(resultBitmap);
                    }

                } catch (Throwable e) {
                    AppLog.d(TAG, "Throwable e,set resultBitmap");
                    if (loadResult.bitmap != null && !loadResult.bitmap.isRecycled()) {
                        ((ImageView) container).setImageBitmap(loadResult.bitmap);
                    }

                    e.printStackTrace();
                }
            } else if (container instanceof AsrRoundedImageView) {
                ((AsrRoundedImageView) container).setImageBitmap(loadResult.bitmap);
            }
        }

    };

    /**
     * Cancels all three view animations, drops every cell and the inflated layout, and clears
     * pending handler work such as the first-search wobble. mDataList becomes null afterwards, so
     * the view must not be refilled after this call.
     */
    public void destroyAllView() {
        if (mShowAnimationSet!=null) {
            mShowAnimationSet.cancel();
        }
        if (mHideAnimation!=null) {
            mHideAnimation.cancel();
        }
        if (mAnimationSet!=null) {
            mAnimationSet.cancel();
        }
        if (mContainerLayout != null) {
            mContainerLayout.removeAllViews();
        }
        if (mContainerLayoutTwo != null) {
            mContainerLayoutTwo.removeAllViews();
        }
        if (mContainerLayoutThree != null) {
            mContainerLayoutThree.removeAllViews();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
        mDataList = null;
    }

    /**
     * Binds one item to its cell; getView calls it for reused and new cells alike, passing the
     * flat position.
     */
    protected abstract void refreshData(View convertView, BaseResultItem item, int position);

    /**
     * Layout ids for the three rows; row one must exist, while rows two and three may be missing
     * from the layout and are then skipped.
     */
    protected abstract int getViewIdContainerOne();
    protected abstract int getViewIdContainerTwo();
    protected abstract int getViewIdContainerThree();
    /**
     * Id of the focusable part of a cell; -1 disables the first-key focus handoff.
     */
    protected abstract int getFocusViewId();
    protected abstract int getTitleViewId();
    /**
     * Id of the number badge that wobbles on first search and is hidden once the cells take focus.
     */
    protected abstract int getNumberViewId();
    protected abstract int getTipsViewId();

    /**
     * Maps the focused cell back to its flat position: i for row one, mOnelineSize plus i for row
     * two, and twice it plus i for row three. With 6 per row, focus on the second cell of row
     * three gives 13. Every cell must contain the focus view id; returns 0 when no cell has focus.
     */
    public int getSelectPosition() {
        for (int i = mContainerLayout.getChildCount() - 1; i >= 0; i--) {
            View childView = mContainerLayout.getChildAt(i);
            View focusView = childView.findViewById(getFocusViewId());
            if (focusView.hasFocus()) {
                return i;
            }
        }

        if (mContainerLayoutTwo != null) {
            for (int i = mContainerLayoutTwo.getChildCount() - 1; i >= 0; i--) {
                View childView = mContainerLayoutTwo.getChildAt(i);
                View focusView = childView.findViewById(getFocusViewId());
                if (focusView.hasFocus()) {
                    return mOnelineSize + i;
                }
            }
        }
        if (mContainerLayoutThree != null) {
            for (int i = mContainerLayoutThree.getChildCount() - 1; i >= 0; i--) {
                View childView = mContainerLayoutThree.getChildAt(i);
                View focusView = childView.findViewById(getFocusViewId());
                if (focusView.hasFocus()) {
                    return mOnelineSize * 2 + i;
                }
            }
        }
        return 0;
    }

    /**
     * Passing null clears the reference; otherwise only a weak reference is stored.
     */
    public void setResultManager(X1ResultManager resultManager) {
        if (this.mX1ResultManager != null) {
            this.mX1ResultManager = null;
        }
        if (resultManager != null) {
            mX1ResultManager = new WeakReference<X1ResultManager>(resultManager);
        }
    }

    public X1ResultManager getResultManager() {
        if (mX1ResultManager != null) {
            return mX1ResultManager.get();
        }
        return null;
    }

    /**
     * Fades in while sliding up 60 px into place, with both parts decelerating, and fill-after
     * keeps the final state. A running show set is cancelled first, and a null container or a
     * negative duration does nothing.
     */
    public void setShowAnimation(View container, int duration) {
        if (container == null || duration < 0) {
            return;
        }
        if (mShowAnimationSet != null) mShowAnimationSet.cancel();
        mShowAnimationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        mShowAnimationSet.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 60, 0.0F);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        mShowAnimationSet.addAnimation(translateAnimation);
        container.startAnimation(mShowAnimationSet);
    }

    /**
     * Fades out while sliding up 60 px. When the fade ends, the grid is refilled from mDataList
     * and setShowAnimation brings it back with the same duration, so a page change swaps the
     * content while the view is invisible.
     */
    public void setHideAnimation(final View container, final int duration) {
        if (container == null || duration < 0) {
            return;
        }
        if (mHideAnimation != null) mHideAnimation.cancel();
        mHideAnimation = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                fillData();
                setShowAnimation(container, duration);
            }
        });
        alphaAnimation.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        mHideAnimation.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0f, -60);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_INT));
        mHideAnimation.addAnimation(translateAnimation);
        container.startAnimation(mHideAnimation);
    }

    /**
     * Read by the delayed runnable posted from updateView.
     */
    public boolean isFirstSearch() {
        return firstSearch;
    }

    /**
     * Must be set to true before updateView for the wobble to play seven seconds later.
     */
    public void setFirstSearch(boolean firstSearch) {
        this.firstSearch = firstSearch;
    }

}
