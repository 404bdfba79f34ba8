/*
 * Lays out adapter items as a horizontally scrolling grid in which each column stacks mNumRows
 * items top to bottom, so item p sits in row p % rows, and moves a single selection with the
 * D-pad. layout rebuilds the children around the selected position, fillToListRight and
 * fillToListLeft add columns until the visible width is covered, and correctTooHigh and
 * correctTooLow pin the row ends to mRightAnchor and mLeftAnchor. Key handlers pick a target
 * position, and scrollFocusChildToFocusFrame starts FlingRunnable. Its run reposts itself each
 * frame and feeds deltas to trackMotionScroll, which clamps the step, offsets the children,
 * recycles those off screen and refills. Child index i is kept equal to adapter position minus
 * mFirstPosition, and every getChildAt(position - mFirstPosition) lookup relies on that mapping.
 */
package com.obralix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Scroller;

import com.obralix.interpolator.AliTweenInterpolator;
import com.obralix.utility.AliLogUtil;
import com.obralix.utility.AliViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A view that shows items in a horizontally scrolling list.
 */
public class AliHorizontalListView extends AliAbsSpinner {
	private static final String TAG="AliHorizontalListView";
	
    private static final boolean localLOGV = false;

    /**
     * Gap in pixels between columns, used by both fill methods. fillToListRight also trims half of
     * it from its right limit, and fillToListLeft adds half of it to its left limit.
     */
    private int mHorizontalSpacing = 0;
    /**
     * -1 means unset; the first setHorizontalSpacing call copies its value here.
     */
    private int mHorizontalHeaderSpacing = -1;
    /**
     * Vertical gap between rows of a column. calculateTop uses it, and setUpChild subtracts it
     * from the height available when measuring children.
     */
    private int mVerticalSpacing = 0;
    /**
     * Canvas scale and translation that dispatchDraw applies before drawing children; they default
     * to identity.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float transX = 0f;
    private float transY = 0f;
    /**
     * Scroll duration in milliseconds for key navigation and scrollToPosition; scrollIntoSlots
     * uses a fixed 200 instead.
     */
    private int mAnimationDuration = 400;

    /**
     * Single animator for all programmatic scrolls. Its Scroller is also checked elsewhere to tell
     * whether motion has settled.
     */
    private FlingRunnable mFlingRunnable = new FlingRunnable(this);

    private boolean mShouldCallbackDuringFling = true;
    private boolean mShouldCallbackOnUnselectedItemClick = true;
    private boolean mSuppressSelectionChanged;
    /**
     * Set when DPAD_CENTER or ENTER goes down here, so that onKeyUp only clicks for a press that
     * started in this view.
     */
    private boolean mReceivedInvokeKeyDown;

    /**
     * Set by dispatchLongPress and handed out by getContextMenuInfo.
     */
    private AliAdapterView.AdapterContextMenuInfo mContextMenuInfo;

    /**
     * The adapter position of the edge child during the current fling.
     */
    private int mDownTouchPosition;

    private View mDownTouchView;

    /**
     * Child currently marked selected. updateSelectedItemMetadata swaps it, and it drives alpha,
     * the pressed state and the press shown on click.
     */
    private View mSelectedChild;

    /**
     * Measured width of the most recently set up child. scrollFocusChildToFocusFrame uses it to
     * widen the fill area one column at a time.
     */
    int mNormalViewWidth;

    /**
     * Items per column. Positions fill each column top to bottom, so with 3 rows positions 0-2
     * form the first column and 3-5 the second.
     */
    private int mNumRows=1;

    /**
     * Scratch values written by getChildDrawingOrder.
     */
    private int order = 0;
    private int index = 0;

    /**
     * Anchors stay -1 until setUpChild fills them from the spinner padding and the view width.
     * mLeftAnchor is where the first or selected column is pinned, and mRightAnchor is where the
     * last column is pinned.
     */
    private int mLeftAnchor=-1;
    private int mRightAnchor=-1;
    protected int mMainAnchor=-1;
    /**
     * Only read by setUpChild, and only while mMainAnchor is still -1.
     */
    int mAnchorChildOffset=0;   // 0,1,2,3 ...
    /**
     * Added to every child's top in calculateTop, which shifts all rows up or down together.
     */
    private int mAnchorTopOffset=0;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * When true, a left or right key that cannot move the selection is still consumed and plays
     * the invalid-move sound, so focus stays in this view.
     */
    protected boolean isInterceptKeyDownLeft = false;
    protected boolean isInterceptKeyDownRight = false;

    @SuppressWarnings("unused")
    long mLastScrollTime = 0;
    /**
     * Set when the focused child is recycled during scrolling; cleared once focus moves to the new
     * selected child.
     */
    boolean mFocusViewDetached = false;
    /**
     * When true, layout and fill treat columns as one item tall, while key navigation still uses
     * mNumRows.
     */
    private boolean singleColumnMode;

    private boolean isInterceptKeyDown = false;

    public boolean isInterceptKeyDown() {
        return isInterceptKeyDown;
    }

    /**
     * Selection held just before the latest scrollFocusChildToFocusFrame call.
     */
    private int mLastSelectedPosition = -1;

    public void setInterceptKeyDown(boolean isInterceptKeyDown) {
        this.isInterceptKeyDown = isInterceptKeyDown;
    }

    /**
     * Layout params accepted by checkLayoutParams; setUpChild casts every child's params to this
     * type.
     */
    public static class LayoutParams extends AliAbsSpinner.LayoutParams{

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h, int viewType) {
            super(w, h, viewType);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
    public Scroller getParentScroller() {
		return mParentScroller;
	}

	public void setParentScroller(Scroller mParentScroller) {
		this.mParentScroller = mParentScroller;
	}
	
	private Scroller mParentScroller;
	public int getAnchorChildOffset() {
		return mAnchorChildOffset;
	}

	public void setAnchorChildOffset(int mAnchorChildOffset) {
		this.mAnchorChildOffset = mAnchorChildOffset;
	}

	public int getAnchorTopOffset() {
		return mAnchorTopOffset;
	}

	public void setAnchorTopOffset(int mAnchorTopOffset) {
		this.mAnchorTopOffset = mAnchorTopOffset;
	}
	
	public boolean isSingleRowMode() {
        return singleColumnMode;
    }

    public void setSingleRowMode(boolean singleRowMode) {
        this.singleColumnMode = singleRowMode;
    }

    public AliHorizontalListView(Context context) {
        this(context, null);
    }

    public AliHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public AliHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Made focusable because dispatchKeyEvent and onKeyDown both return early unless this view
        // or a descendant has focus.
        setFocusable(true);
        //get screen width.
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        // Without this the framework would not consult getChildDrawingOrder, and the selected
        // child would not be drawn last.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Sets whether listeners should be called back while the items are
     * being flinged.
     *
     * @param shouldCallback Whether or not to callback on the listener while
     *            the items are being flinged.
     */
    public void setCallbackDuringFling(boolean shouldCallback) {
        mShouldCallbackDuringFling = shouldCallback;
    }

    /**
     * Sets whether listeners should be called back when an item that is not
     * selected is clicked.
     *
     * @param shouldCallback Whether or not to callback on the listener when a
     *            item that is not selected is clicked.
     */
    public void setCallbackOnUnselectedItemClick(boolean shouldCallback) {
        mShouldCallbackOnUnselectedItemClick = shouldCallback;
    }

    /**
     * Sets how long the scroll animation should run when the selection
     * changes position.
     *
     * @param animationDurationMillis The duration of the transition, in
     *            milliseconds.
     */
    public void setAnimationDuration(int animationDurationMillis) {
        mAnimationDuration = animationDurationMillis;
    }

    /**
     * Sets the spacing between items horizontally.
     *
     * @param horizontalSpacing The spacing between items horizontally.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        mHorizontalSpacing = horizontalSpacing;
        // Header spacing follows a spacing set here only while it still holds -1. Later calls
        // leave an explicit or already copied value unchanged.
        if (mHorizontalHeaderSpacing == -1) {
            mHorizontalHeaderSpacing = horizontalSpacing;
        }
        requestLayout();
    }


    /**
     * Sets the spacing between header items horizontally.
     * 
     * @param spacing The spacing between header items horizontally.
     */
    public void setHorizontalHeaderSpacing(int spacing) {
        mHorizontalHeaderSpacing = spacing;
        requestLayout();
    }


    /**
     * set the spacing between items vertically
     * 
     * @param spacing The spacing between items vertically.
     */
    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
        requestLayout();
    }

    /**
     * set the numbers of columns.
     * @param numColumns
     */
    public void setNumColumns(int numColumns) {
       
        // Only stores the row count and requests no layout, so the value takes effect at the next
        // layout or fill.
        mNumRows=numColumns;
    }


    /**
     * Sets the alpha of items that are not selected.
     * 
     * @param unselectedAlpha the alpha for the items that are not selected.
     */
    public void setUnselectedAlpha(float unselectedAlpha) {
        this.mUnselectedAlpha = unselectedAlpha;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        // Returns an alpha-only transformation: 1 for mSelectedChild and mUnselectedAlpha for
        // every other child. That field holds Java's default of 0f until setUnselectedAlpha is
        // called.
        t.clear();
        t.setAlpha(child == mSelectedChild ? 1.0f : mUnselectedAlpha);

        return true;
    }
    private float mUnselectedAlpha;

    /**
     * Together with the two methods below, the scrollbar treats each item as one unit. With 10
     * items and item 3 selected, the thumb is one tenth long at offset 3.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        // Only 1 item is considered to be selected
        return 1;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Current scroll position is the same as the selected position
        return getSelectedItemPosition();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Scroll range is the same as the item count
        return getCount();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected AliAbsSpinner.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        /*
         * Remember that we are in layout to prevent more layout request from
         * being generated.
         */
        mInLayout = true;
        // layout returns early unless the data changed or no children exist, so repeated onLayout
        // calls keep the current scroll position.
        layout(0, false);
        mInLayout = false;
    }

    @Override
    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    /**
     * Tracks a motion scroll. In reality, this is used to do just about any
     * movement to items (touch scroll, arrow-key scroll, set an item as
     * selected).
     *
     * @param deltaX Change in X from the previous event.
     */
    void trackMotionScroll(int deltaX) {
        if (getChildCount() == 0) {
            return;
        }

        boolean toLeft = deltaX < 0;

        // Clamps the step so that the first or last item stops at its anchor; a negative deltaX
        // moves content left.
        int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
        AliLogUtil.d(TAG, "trackMotionScroll deltaX="+deltaX+";limitedDeltaX="+limitedDeltaX);
        if (limitedDeltaX != deltaX) {
            // The above call returned a limited amount, so stop any
            // scrolls/flings
            mFlingRunnable.endFling(false);
            onFinishedMovement();

        }

        // Children are shifted first so the off-screen test below sees their new edges. Removal
        // happens before refilling, so each fill starts from the surviving edge child.
        offsetChildrenLeftAndRight(limitedDeltaX);

        detachOffScreenChildren(toLeft);

        boolean updateFillItem = mFocusViewDetached;
        if (toLeft) {
            // If moved left, there will be empty space on the right
            fillToListRight(updateFillItem, 0);
        } else {
            // Similarly, empty space on the left
            fillToListLeft(updateFillItem,0);
        }

        // Reports the first visible position, the attached child count and the total item count
        // after each step, passing null as the list view.
        if (scrollListener != null) {
            scrollListener.onScroll(null, mFirstPosition, getChildCount(),
                    getCount());
        }

        // Invalidate to force a call to onDraw(). Otherwise, the view won't
        // scroll
        invalidate();

    }

    /**
     * Moves every attached child horizontally by offset pixels without a new layout.
     */
    private void offsetChildrenLeftAndRight(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    /**
     * @return The center of this Gallery.
     */
    private int getCenterOfGallery() {
        // Example: width 1280 with 40 px padding on each side gives 600 + 40 = 640.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    /**
     * @return The center of the given view.
     */
    private static int getCenterOfView(View view) {
        return (view.getLeft() + view.getRight()) / 2;
    }

    /**
     *
     * @return the left side offset of the view
     */
    protected int getLeftAnchor(){
    	return mLeftAnchor;
    }

    /**
     * Only stores the value; it takes effect at the next clamp or anchor correction rather than
     * through a relayout.
     */
    public int setLeftAnchor(int leftAnchor) {
    	mLeftAnchor = leftAnchor;
    	return mLeftAnchor;
    }

    protected int getRightAnchor(){
    	return mRightAnchor;
    }

    public int setRightAnchor(int rightAnchor) {
    	mRightAnchor = rightAnchor;
    	return mRightAnchor;
    }


    /**
     * Detaches children that are off the screen (i.e.: Gallery is scrolling).
     * @param toLeft Whether the scroll is towards the left
     */
    private void detachOffScreenChildren(boolean toLeft) {
        int numChildren = getChildCount();
        int firstPosition = mFirstPosition;
        int start = 0;
        int count = 0;

        // Moving left, children whose right edge has passed the left padding are removed from
        // index 0 upward. The scan stops at the first child that is still visible.
        if (toLeft) {
            final int galleryLeft = getPaddingLeft();
            for (int i = 0; i < numChildren; i++) {
                final View child = getChildAt(i);
                if (child.getRight() >= galleryLeft) {
                    break;
                } else {
                    count++;
                    int curPosition = mFirstPosition + i;
                    // If focus was on a removed child, the selection jumps one column forward by
                    // mNumRows positions; with 2 rows a focused position 4 becomes 6.
                    if(child == getFocusedChild()){
                        mFocusViewDetached = true;
                        setSelectedPositionInt(mNumRows + curPosition);
                    }
                    // Recycled views are keyed by adapter position so that makeAndAddView can
                    // reuse them for the same position.
                    mRecycler.put(firstPosition + i, child);
                }
            }
        } else {
            // Moving right, children whose left edge lies beyond the right padding are removed
            // from the last index downward. start ends at the lowest removed index, so one
            // contiguous detach covers them all.
            final int galleryRight = getWidth() - getPaddingRight();
            for (int i = numChildren - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getLeft() <= galleryRight) {
                    break;
                } else {
                    start = i;
                    count++;
                    int curPosition = mFirstPosition + i;
                    if(child == getFocusedChild()){
                        mFocusViewDetached = true;
                        // A focused child removed on the right moves the selection one column
                        // back.
                        setSelectedPositionInt(curPosition - mNumRows);
                    }
                    mRecycler.put(firstPosition + i, child);
                }
            }
        }

        // When moving left, start stays 0, so the leading children are detached.
        detachViewsFromParent(start, count);

        // Removing leading children shifts the index mapping, so mFirstPosition advances to keep
        // index i equal to position - mFirstPosition. Removing trailing children needs no change.
        if (toLeft) {
            mFirstPosition += count;
        }
    }

    /**
     * Scrolls the items so that the selected item is in its 'slot' (its center
     * is the gallery's center).
     */
    private void scrollIntoSlots() {
        AliLogUtil.d(TAG, "scrollIntoSlots");

        // Re-centers the selected item with a fixed 200 ms scroll, then reports the idle state to
        // the scroll listener.
        scrollFocusChildToFocusFrame(mSelectedPosition,200);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(null,AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }

    }

    /**
     * Called when a scroll has been stopped at its limit.
     */
    private void onFinishedMovement() {
        // A suppressed selection callback is delivered once here through the superclass, bypassing
        // the override below that would drop it again.
        if (mSuppressSelectionChanged) {
            mSuppressSelectionChanged = false;

            // We haven't been callbacking during the fling, so do it now
            super.selectionChanged();
        }

        invalidate();
    }

    @Override
    void selectionChanged() {
        // Drops selection callbacks while mSuppressSelectionChanged is set; onFinishedMovement
        // delivers them later.
        if (!mSuppressSelectionChanged) {
            super.selectionChanged();
        }
    }

    @Override
    void layout(int delta, boolean animate) {

        AliLogUtil.d(TAG, "layout");

        if(mSelectedPosition != mPrevSelectedPosition){
        }
        boolean dataChanged = false;
        // After a data change, every child and recycled view is marked for relayout, because the
        // adapter may bind different content at the same positions.
        if (mDataChanged) {
            handleDataChanged();
            mDataChanged = false;
            mNeedSync = false;
            dataChanged = true;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).forceLayout();
            }
            mRecycler.markChildrenDirty();
        }

        // With no items, everything is cleared. With children present and unchanged data, the
        // current positions and scroll offset are kept.
        if (mItemCount == 0) {
            resetList();
            return;
        } else if (getChildCount() > 0 && !dataChanged) {
            // Children are already laid out and the data is unchanged
            return;
        }

        // On the first layout, mLeftAnchor may still be -1 because setUpChild is what sets it.
        // correctTooLow below then shifts the row so the selected column lands on the anchor.
        int childrenLeft = getLeftAnchor();

        // Picks the position to build around: the current selection, else the pending next
        // selection, else item 0.
        if(mSelectedPosition >= 0)
            getChildAt(mSelectedPosition - mFirstPosition);
        else
            if(mNextSelectedPosition>= 0){
                setSelectedPositionInt(mNextSelectedPosition);
            }else{
                mSelectedPosition = 0;
            }

        // Clear out old views
        recycleAllViews();
        // mDataChanged was cleared above, so makeAndAddView can reuse these recycled views through
        // the adapter.
        detachAllViewsFromParent();

        /*
         * The selected position becomes the first child.
         */
        mFirstPosition = mSelectedPosition;

        /*
         * Position the remaining children
         */
        AliLogUtil.d(TAG, "in layout makeAndAddView childrenTop="+childrenLeft);
        // The selected item is placed from its left edge at childrenLeft. Columns are then filled
        // to the right, and after that to the left, around it.
        makeAndAddView(mFirstPosition, 0, childrenLeft,
                true);

        fillToListRight(false,0);
        fillToListLeft(false,0);

        invalidate();
        checkSelectionChanged();

        mDataChanged = false;
        mNeedSync = false;

        // correctTooHigh pins the end of the row at mRightAnchor, and correctTooLow then pins the
        // start at mLeftAnchor. Running correctTooLow second lets its left alignment override the
        // right one when both shift the row.
        correctTooHigh();
        correctTooLow();
        // Syncing the next position and re-applying the selection updates mSelectedChild and moves
        // focus to the rebuilt child.
        setNextSelectedPositionInt(mSelectedPosition);


        setSelectedPositionInt(mSelectedPosition);

    }

    @Override
    void recycleAllViews() {
        // Keys each attached child by its adapter position without detaching it; the caller
        // detaches afterwards.
        final int childCount = getChildCount();
        AliAbsSpinner.RecycleBin recycleBin = mRecycler;
        final int position = mFirstPosition;

        // All views go in recycler
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            int index = position + i;
            recycleBin.put(index, v);
        }
    }


    @SuppressWarnings("unused")
	protected void setFocusRect(View view, Rect rect) {
        if(view != null && rect == null){
            rect = getScreenRect(view);
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 100.0F;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 100.0F;
    }

    /**
     * Decodes the resource into a new Bitmap on every call; nothing is cached.
     */
    public Bitmap getBitmapFromResources(int id) {
        Resources res = getContext().getResources();
        return BitmapFactory.decodeResource(res, id);
    }

    private void correctTooLow() {
        // Uses the first attached child. Both callers reach this point only after at least one
        // child has been added or found.
        View bottomView = getChildAt(0);
        int position = mFirstPosition;
        int top = bottomView.getLeft();
        int offset = 0;
        // If the first attached item is the selected one, it is aligned exactly to mLeftAnchor.
        // Otherwise only item 0 sitting right of the anchor is pulled left. Example: anchor 40 and
        // item 0 at 100 give an offset of -60.
        if(position == mSelectedPosition){
            offset = mLeftAnchor - top;
        }else if(position == 0 && top > mLeftAnchor){
            offset = mLeftAnchor - top;
        }
        if (offset!=0) {
            offsetChildrenLeftAndRight(offset);
            // Refills the right side after the shift.
            fillToListRight(false,0);
        }
    }

    private void correctTooHigh() {
        final int childCount = getChildCount();

        View topView = getChildAt(childCount - 1);
        int bottom = topView.getRight();
        int position = getLastVisiblePosition();
        int offset = 0;
        // When the last attached item is selected, its right edge is aligned to mRightAnchor. When
        // it is the final adapter item and ends left of the anchor, the row is pushed right.
        // Example: anchor 1240 and right edge 1100 give an offset of 140.
        if(position == mSelectedPosition){
            bottom = topView.getRight();
            offset = mRightAnchor - bottom;
        }else if(position == (getCount()-1)){
            bottom = topView.getRight();
            if(mRightAnchor > bottom){
                offset = mRightAnchor - bottom;
            }

        }
        if (offset != 0) {
            offsetChildrenLeftAndRight(offset);
            // Refills the left side, where a rightward shift opens space.
            fillToListLeft(false, 0);
        }
    }

    /**
     * Fills the gallery view to the left.
     * @param updateSelected
     */
    protected void fillToListLeft(boolean updateSelected, int leftExtrapadding) {
        int itemSpacing = mHorizontalSpacing;


        // Set left limit
        int left = mSpinnerPadding.left + itemSpacing / 2 - leftExtrapadding;

        // Builds columns leftwards from the current first child. nextLeft actually carries the
        // right edge of the next view, because makeAndAddView is called with boolean_left false
        // and setUpChild then derives the left edge from the width.
        View prevIterationView = getChildAt(0);
        int nextLeft;
        int position;
        int rows;
        if(singleColumnMode)
            rows = 1;
        else
            rows =  mNumRows;

        if (prevIterationView != null) {
            position = mFirstPosition - 1;
            // When p % rows == rows - 1, position p is the bottom of the previous column, so it
            // starts a new column one spacing left of the current one. Otherwise it shares the
            // current column's right edge. Example with 2 rows: if the first child is 4, position
            // 3 starts a new column; if it is 5, position 4 stays in the column.
            if (position % rows == rows - 1) {
                nextLeft = prevIterationView.getLeft() - itemSpacing;
            } else
                nextLeft = prevIterationView.getRight();
        } else {
            // With no children, only item 0 is placed, with its right edge at the right padding,
            // because the loop then reaches position -1.
            position = 0;
            nextLeft = (getRight() - getLeft()) - mSpinnerPadding.right;
        }


        // Place children leftwards from the first child

        while (nextLeft > left && position >=0 ) {

            // Views added from the left go in at index 0, and mFirstPosition follows each one to
            // keep the index-to-position mapping.
            prevIterationView = makeAndAddView(position, position -mSelectedPosition,
                    nextLeft, false);

            // Move further left
            mFirstPosition = position;
            position--;
            // nextLeft changes only when crossing into a new column; items above in the same
            // column reuse that column's right edge.
            if (position % rows == rows -1 ) {
                nextLeft = prevIterationView.getLeft() - itemSpacing;
            }
        }

    }

    protected void fillToListRight(boolean updateSelected, int rightExtrapadding) {

        int itemSpacing = mHorizontalSpacing;

        // Stop line: half a spacing inside the right padding, pushed further out by
        // rightExtrapadding.
        final int end = (getRight() - getLeft()) - getPaddingRight()-itemSpacing/2 +
                rightExtrapadding;
        int childCount = getChildCount();

        final int itemCount = mItemCount;
        int position = 0;

        View prevIterationView = getChildAt(childCount - 1);
        int numRows;
        if(singleColumnMode)
            numRows = 1;
        else
            numRows =  mNumRows;

        int nextLeft;
        if (prevIterationView != null) {
            // The position after the last child starts a new column, one spacing right of that
            // child, when it is divisible by the row count. Otherwise it stacks in the same column
            // at the same left edge. Example with 3 rows: after positions 3-4, position 5 stacks
            // and position 6 starts a column.
            position = mFirstPosition + childCount;
            if( position % numRows == 0){
                nextLeft = prevIterationView.getRight() +
                        itemSpacing;
            }else {
                nextLeft = prevIterationView.getLeft();
            }
        } else {
            // With no children, filling starts from the last adapter item, recorded as
            // mFirstPosition and laid out at the left padding. Only that item is placed, since
            // position then reaches mItemCount.
            position = mItemCount - 1;
            mFirstPosition = position;

            final int galleryPaddingLeft = getPaddingLeft();
            childCount = getChildCount();
            prevIterationView = getChildAt(childCount - 1);

            if(prevIterationView != null) {
                position = mFirstPosition + childCount;
                if( position % numRows == 0 || position == 0){
                    nextLeft = prevIterationView.getRight() +
                            itemSpacing;
                }else {
                    nextLeft = prevIterationView.getLeft();
                }
            } else{
                position = mItemCount - 1;
                mFirstPosition = position;
                nextLeft = galleryPaddingLeft;
            }
        }

        // Lay out children going right
        while (nextLeft < end && position < itemCount) {

            // Views added from the right are appended at the end, so mFirstPosition does not
            // change.
            prevIterationView = makeAndAddView(position, position - mSelectedPosition,
                    nextLeft, true);

            // Set state for next iteration
            position++;
            if( position % numRows == 0){
                nextLeft= prevIterationView.getRight() +
                        itemSpacing;
            }
        }


    }

    /**
     * Obtain a view, either by pulling an existing view from the recycler or by
     * getting a new one from the adapter.
     *
     * @param position Position in the gallery for the view to obtain
     * @param offset Offset from the selected position
     * @param x The left edge (when laid out from the left) or the right edge
     *        of the view
     * @param boolean_left Whether the view is laid out from its left edge
     * @return A view that has been added to the gallery
     */
    private View makeAndAddView(int position, int offset, int x,
                                boolean boolean_left) {
        View child;

        // Recycled views are reused only while the data is unchanged, and the adapter still
        // rebinds each one as convertView for this position.
        if (!mDataChanged) {
            AliLogUtil.d(TAG, "try to find cached view at "+position);
            child = mRecycler.get(position);
            if (child != null) {
                AliLogUtil.d(TAG, "found cached view at "+position);
                // Can reuse an existing view
                child = mAdapter.getView(position, child, this);
                setUpChild(position, child, offset, x, boolean_left);
                return child;
            }
        }

        AliLogUtil.d(TAG, "get new View at "+position);
        // This is a newly created view, so let the adapter create it
        child = mAdapter.getView(position, null, this);

        setUpChild(position, child, offset, x, boolean_left);

        return child;
    }

    private void setUpChild(int position, View child, int offset, int x1, boolean left) {

        AliLogUtil.d(TAG, "setUpChild start");

        // Respect layout params that are already in the view, otherwise use defaults
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }

        // Index -1 appends and index 0 prepends, matching the fill direction so that child order
        // stays in adapter order.
        addViewInLayout(child, left ? -1 : 0, lp);

        // Only the view at the selected position, where offset is 0, starts selected.
        child.setSelected(offset == 0);

        // Measure child
        int childHeightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec, mSpinnerPadding.top + mSpinnerPadding.bottom + mVerticalSpacing,
                lp.height);
        // The height budget subtracts the vertical padding plus one mVerticalSpacing from
        // mHeightMeasureSpec; the width budget subtracts only the horizontal padding from
        // mWidthMeasureSpec.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec, mSpinnerPadding.left + mSpinnerPadding.right,
                lp.width);

        child.measure(childWidthSpec, childHeightSpec);

        int childTop = calculateTop(position, child, true);
        int childBottom = childTop + child.getMeasuredHeight();

        int width = child.getMeasuredWidth();
        // Every child overwrites this value, so it reflects the last child set up.
        mNormalViewWidth =  width;
        int childLeft;
        int childRight;
        // From the left, x1 is the left edge, and the child's own left margin is added to it; from
        // the right, x1 is the right edge.
        if (left) {

            childLeft = x1 + lp.leftMargin;
            childRight = childLeft + width;
        } else {
        	// Keep the left margin of the adjacent child (index 1) between the two views;
        	// without an adjacent child the margin is 0.
        	int rightMargin = 0;
        	View adjacentChild = getChildAt(1);
        	if(adjacentChild != null) {
        		MarginLayoutParams rlp = (MarginLayoutParams) adjacentChild.getLayoutParams();
        		rightMargin = rlp.leftMargin;
        	}
        	
            childRight = x1 - rightMargin;
            childLeft = childRight - width;
        }

        // Unset anchors default to the inner padding edges: the left anchor to
        // mSpinnerPadding.left, the right anchor to the width minus mSpinnerPadding.right.
        if(mLeftAnchor == -1){
            mLeftAnchor = mSpinnerPadding.left;
        }
        if(mMainAnchor == -1){
            mMainAnchor = (mAnchorChildOffset*width + (mAnchorChildOffset - 1)*mHorizontalSpacing);
        }
        // mMainAnchor ends up as the left edge that centers a child of this width; a width of 1280
        // and a child of 300 give 490.
        mMainAnchor = (getWidth() - width)/2;

        if(mRightAnchor == -1)
            mRightAnchor = getWidth() - mSpinnerPadding.right;

        AliLogUtil.d(TAG, "setUpChild childLeft = "+childLeft+
                " ;childTop = "+childTop+" ;childRight = "+childRight+
                " ;childBottom = "+childBottom);

        child.layout(childLeft, childTop, childRight, childBottom);
        child.setFocusable(true);
    }

    private int calculateTop(int pos, View child, boolean duringLayout) {

        // duringLayout selects measured sizes, which are valid before the child has been laid out.
        int myHeight = duringLayout ? getMeasuredHeight() : getHeight();
        int childHeight = duringLayout ? child.getMeasuredHeight() : child.getHeight();
        int rows;
        if(singleColumnMode)
            rows = 1;
        else
            rows = mNumRows;
        // The space left after stacking the row children and their gaps is split evenly above and
        // below. Example: height 600, padding 20 top and bottom, child 200, 2 rows and spacing 20
        // leave 140. Position 3 is in row 1, so it gets 20 + 70 + 220 = 310, plus
        // mAnchorTopOffset.
        int availableSpace = myHeight - mSpinnerPadding.bottom  - mSpinnerPadding.top -
                (childHeight * rows) - (mVerticalSpacing * (rows - 1));


        int row = pos % rows;

        int childTop = mSpinnerPadding.top + (availableSpace / 2) + ((mVerticalSpacing + childHeight) * row) + mAnchorTopOffset;
        AliLogUtil.d(TAG, "calculateTop pos, "+pos+" childTop = "+childTop);
        return childTop;
    }

    void onUp() {
        dispatchUnpress();
    }

    void onCancel() {
        onUp();
    }

    /**
     * Presses the child and this view; this view's setPressed also forwards the pressed state to
     * mSelectedChild through dispatchSetPressed.
     */
    private void dispatchPress(View child) {

        if (child != null) {
            child.setPressed(true);
        }

        setPressed(true);
    }

    /**
     * Clears the pressed state on every child, not only the selected one, and then on this view.
     */
    private void dispatchUnpress() {

        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }

        setPressed(false);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        /*
         * We don't want to pass the selected state given from its parent to its
         * children since this widget itself has a selected state to give to its
         * children.
         */
    }

    /**
     * Only the selected child mirrors this view's pressed state; the other children keep theirs.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {

        // Show the pressed state on the selected child
        if (mSelectedChild != null) {
            mSelectedChild.setPressed(pressed);
        }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {

        // A view that maps to no position, giving a negative value, shows no menu.
        final int longPressPosition = getPositionForView(originalView);
        if (longPressPosition < 0) {
            return false;
        }

        final long longPressId = mAdapter.getItemId(longPressPosition);
        return dispatchLongPress(originalView, longPressPosition, longPressId);
    }

    @Override
    public boolean showContextMenu() {
        final boolean pressed = isPressed();

        // A menu is offered only while this view is pressed and a selection exists; the selected
        // child is found through the index mapping.
        if (pressed && mSelectedPosition >= 0) {
            int index = mSelectedPosition - mFirstPosition;
            View v = getChildAt(index);
            return dispatchLongPress(v, mSelectedPosition, mSelectedRowId);
        }
        return false;
    }

    private boolean dispatchLongPress(View view, int position, long id) {
        boolean handled = false;

        if (!handled) {
            // Stores the menu info first, then asks the parent chain to show a menu for this view;
            // the parent reads the info back through getContextMenuInfo.
            mContextMenuInfo = new AliAdapterView.AdapterContextMenuInfo(view, position, id);
            handled = super.showContextMenuForChild(this);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad and enter keys are handled by this view directly
        int keyCode = event.getKeyCode();
        boolean consume = false;

        // Without focus on this view or a descendant, nothing is consumed, so the event can go
        // elsewhere.
        final boolean hasFocus = hasFocus();
        if(!hasFocus)
            return consume;
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // event.dispatch(this) calls this view's own onKeyDown or onKeyUp, so D-pad and
                // enter keys never reach the focused child first.
                consume = event.dispatch(this);
                break;
            default:
                consume = super.dispatchKeyEvent(event);
                break;
        }
        return consume;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        super.addFocusables(views, direction, focusableMode);

        // When a selected view exists, every collected view that is this list or inside it is
        // dropped, and only the selected child's focusables are added. A focus search entering the
        // list therefore lands on the selection.
        View view = getSelectedItemView();
        if (view != null && views != null) {
            int size = views.size();
            for (int i = size - 1; i >= 0; i--) {
                View v = views.get(i);
                if (isInLayout(v)) {
                    views.remove(i);
                }
            }
            view.addFocusables(views, direction, focusableMode);
        }
    }

    /**
     * Walks up the parents from v and returns true when this view is v or one of its ancestors.
     */
    private boolean isInLayout(View v) {
        View p = v;
        while (p != null) {
            if (p == this) {
                return true;
            }
            ViewParent parent = p.getParent();
            if (parent instanceof View) {
                p = (View) parent;
            } else {
                p = null;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        AliLogUtil.d(TAG, "onKeyDown keyCode = " + keyCode);

        final boolean hasFocus = hasFocus();
        if(!hasFocus)
            return handled;

        int count = event.getRepeatCount() > 0 ? event.getRepeatCount() : 1;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A selection in the first column, at a position below mNumRows, cannot move left;
                // isInterceptKeyDownLeft then decides whether the key is consumed.
                if(mSelectedPosition < mNumRows) {
                    if(isInterceptKeyDownLeft)
                        AliViewUtil.playInvalidSoundEffect(getContext());
                    return isInterceptKeyDownLeft;
                }
                if (moveLeft(count)) {
                    playSoundEffect(event,SoundEffectConstants.NAVIGATION_LEFT);
                    return true;
                }
                if(isInterceptKeyDownLeft)
                    AliViewUtil.playInvalidSoundEffect(getContext());
                return isInterceptKeyDownLeft; 

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // moveRight fails at the last reachable column; isInterceptKeyDownRight then
                // decides whether the key is consumed.
                if (moveRight(count)) {
                    playSoundEffect(event,SoundEffectConstants.NAVIGATION_RIGHT);
                    return true;
                }
                if(isInterceptKeyDownRight)
                    AliViewUtil.playInvalidSoundEffect(getContext());
                return isInterceptKeyDownRight;

            // Down and up move within the current column; when they cannot, the key is returned
            // unhandled.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (moveNext()) {
                    playSoundEffect(event,SoundEffectConstants.NAVIGATION_DOWN);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (movePrevious()) {
                    playSoundEffect(event,SoundEffectConstants.NAVIGATION_UP);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Remembered so that onKeyUp clicks only when the press started here.
                mReceivedInvokeKeyDown = true;
                handled = super.onKeyDown(keyCode, event);
                break;

            // Menu keys are not handled by this view
            case KeyEvent.KEYCODE_MENU:
            case 181:
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Center and enter are reported as handled even when no click happens.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if (mReceivedInvokeKeyDown) {
                    if (mItemCount > 0) {

                        // The selected child is shown pressed, and EntryRunnable clears that state
                        // after the platform's pressed-state duration. The click is then
                        // dispatched for the selected position and its adapter id.
                        dispatchPress(mSelectedChild);
                        postDelayed(new EntryRunnable(this), ViewConfiguration.getPressedStateDuration());

                        int selectedIndex = mSelectedPosition - mFirstPosition;
                        performItemClick(getChildAt(selectedIndex), mSelectedPosition,
                                mAdapter.getItemId(mSelectedPosition));
                    }
                }
                mReceivedInvokeKeyDown = false;
                break;
            }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    public boolean movePrevious() {
        boolean callFlag = false;
        // Up is refused with one row, at position 0, or at the top of a column. Example with 3
        // rows: position 4 moves to 3, while position 3 stays.
        if((mNumRows == 1)|| mSelectedPosition == 0 || (mSelectedPosition % mNumRows == 0) ){
            return callFlag;
        }
        int position = mSelectedPosition -1;

        if (position >= 0) {
            callFlag = scrollFocusChildToFocusFrame(position, mAnimationDuration);
        }
        return callFlag;
    }
    public boolean moveNext() {
        boolean callFlag = false;
        // Down is refused with one row, or at the bottom of a column, where position + 1 is a
        // multiple of the row count.
        if(mNumRows == 1 || (mSelectedPosition + 1 ) % mNumRows == 0){
            return callFlag;
        }


        int count =  getCount();
        int position  = mSelectedPosition;
        // On the last item, the target becomes position - mNumRows + 1; with 2 rows and 5 items,
        // item 4 goes to 3.
        if(mSelectedPosition == count -1){
            position  = mSelectedPosition - mNumRows + 1;
        }else{
            position  = mSelectedPosition + 1;
        }
        if ((position < count ) && (position >= 0)) {
            callFlag = scrollFocusChildToFocusFrame(position, mAnimationDuration);
        }


        return callFlag;
    }

    boolean moveLeft(int direct) {
        boolean callFlag;
        // Integer division gives the column, and column 0 cannot move left. Otherwise the target
        // is the same row one column back.
        if(mSelectedPosition / mNumRows == 0){
            return false;
        }

        int position  = mSelectedPosition - mNumRows;
        if(position < 0 ){
            position = 0;
        }
        int duration = mAnimationDuration;
        callFlag = scrollFocusChildToFocusFrame(position, duration);

        return callFlag;
    }

    boolean moveRight(int direct) {
        boolean callFlag;
        // Refuses when the selection is within the last mNumRows positions; otherwise it jumps one
        // column, clamped to the last item. Example with 7 items and 3 rows: 2 goes to 5, while 4,
        // 5 and 6 are refused.
        if(mSelectedPosition >= getCount() - mNumRows ){
            return false;
        }

        int position  = mSelectedPosition + mNumRows ;
        if(position >= getCount()){
            position = getCount() - 1;
        }

        int duration = mAnimationDuration;
        callFlag = scrollFocusChildToFocusFrame(position, duration);

        return callFlag;
    }

    /**
     * Scrolls so that the child at this child index is centered in the padded area, using
     * mAnimationDuration.
     */
    private boolean scrollToChild(int childPosition) {
        View child = getChildAt(childPosition);

        boolean retValue = false;
        if (child != null) {
            int distance = getCenterOfGallery() - getCenterOfView(child);
            mFlingRunnable.startUsingDistance(distance, mAnimationDuration);
            retValue = true;
        }

        return retValue;
    }

    private boolean scrollFocusChildToFocusFrame(int position, int duration) {
        if (getCount() == 0) return false;
        long now = System.currentTimeMillis();
        // While a scroll is running and the previous request came less than 100 ms ago, the
        // request is accepted without effect, which throttles held keys.
        if(!mFlingRunnable.mScroller.isFinished() && (now - mLastScrollTime) <100)
            return true;
        mLastScrollTime = now;
        // The target is clamped to the range 0 to count - 1.
        if(position < 0) {
            position = 0;
        }
        if(position>=getCount()) {
            position = getCount()-1;
        }
        // When the target is not attached, columns are built beyond the visible edge on its side.
        // Each round extends the extra padding by one more column width plus spacing, until the
        // target view exists.
        View targetChild = getChildAt(position - mFirstPosition);
        int i = 1;
        while(targetChild==null) {
            if(position>=getLastVisiblePosition()) {
                fillToListRight(false,(mNormalViewWidth+mHorizontalSpacing)*i);
            } else {
                fillToListLeft(false,(mNormalViewWidth+mHorizontalSpacing)*i);
            }
            targetChild = getChildAt(position - mFirstPosition);
            i++;
        }

        // Get the center of target view
        int targetMiddle = (targetChild.getLeft() + targetChild.getRight()) / 2;
        int center = getWidth() / 2;
        int distance = center - targetMiddle;
        AliLogUtil.d(TAG, "target child visible distance = " + distance);

        boolean toLeft = distance < 0;

        // Adjust the children to the anchors before scrolling to the target.
        correctTooHigh();
        correctTooLow();
        targetMiddle = (targetChild.getLeft() + targetChild.getRight()) / 2;
        distance = center - targetMiddle;
        toLeft = distance < 0;

        // The distance is clamped so the end items stop at their anchors. startUsingDistance
        // returns without scrolling when the result is 0.
        distance = getLimitedMotionScrollAmount(toLeft, distance);
        AliLogUtil.d(TAG, "scrollToPosition distance = " + distance);
        mFlingRunnable.startUsingDistance(distance, duration);
        mLastSelectedPosition = mSelectedPosition;

        // The selection changes now, before the animation finishes, so focus moves to the target
        // immediately.
        setSelectedPositionInt(position);

        return true;
    }

    /**
     * Limits the amount that the motion scroll can scroll, so that the
     * extreme child does not move past its anchor.
     * 
     * @param motionToLeft
     * @param deltaX
     * @return the adjusted deltaX, this deltaX will be filled.
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        // The extreme item is the last adapter item for leftward motion and item 0 otherwise. When
        // it is not attached, getChildAt returns null and deltaX passes through unchanged.
        AliLogUtil.d(TAG, "getLimitedMotionScrollAmount  motionToLeft = "+motionToLeft+" deltaX = "+deltaX);
        int extremeItemPosition;
        if(motionToLeft){
            extremeItemPosition  =  mItemCount - 1;
        }else{
            extremeItemPosition = 0;
        }
        View extremeChild = getChildAt(extremeItemPosition - mFirstPosition);
        if (extremeChild == null) {
            AliLogUtil.d(TAG, "getLimitedMotionScrollAmount extremeChild is null,deltaX="+deltaX);
        } else {
            int extremeChildLeft = extremeChild.getLeft();
            int extremeChildRight = extremeChild.getRight();

            int leftAnchor = getLeftAnchor();
            int rightAnchor = getRightAnchor();
            int actualAnchor;
            int childPos;

            if (motionToLeft) {

                // Leftward motion stops entirely once the last item's right edge is at or left of
                // the right anchor. It also stops when the last item is visible and the last
                // child's right edge is at or left of that anchor.
                if (extremeChildRight <= rightAnchor) {
                    return 0;
                }
                final View lastChild = getChildAt(getChildCount() - 1);

                if (lastChild!=null &&lastChild.getRight() <= rightAnchor &&
                        getLastVisiblePosition() == getCount() -1 ) {
                    AliLogUtil.d(TAG, "getLimitedMotionScrollAmount  lastChild.getRight()="
                            +lastChild.getRight());
                    return 0;
                }
                actualAnchor = rightAnchor;
                childPos = extremeChildRight;
                AliLogUtil.d(TAG, "getLimitedMotionScrollAmount  actualAnchor=" +actualAnchor
                        +"; childPos="+childPos);
            } else {
                actualAnchor = leftAnchor;
                childPos = extremeChildLeft;
            }

            // Difference is how far the extreme edge may still travel. max keeps negative deltas
            // from overshooting, and min does the same for positive ones. Example: right anchor
            // 1240, last item right 1300 and deltaX -100 give -60; left anchor 40, item 0 left 0
            // and deltaX 100 give 40.
            int Difference = actualAnchor  - childPos;

            int limitedDeltaX;
            if (motionToLeft) {
                limitedDeltaX = Math.max(Difference,deltaX);
            } else {
                limitedDeltaX = Math.min(Difference, deltaX);
            }
            AliLogUtil.d(TAG, "getLimitedMotionScrollAmount limit amount = "+limitedDeltaX+
                    " deltaX = "+deltaX);
            deltaX = limitedDeltaX;

        }
        return deltaX;
    }

    @Override
    public void setSelectedPositionInt(int position) {
        AliLogUtil.d(TAG, "setSelectedPositionInt position= "+position);
        // Positions past the end are clamped to the last item; with no items this yields -1.
        if(position >= getCount()){
            position = getCount() - 1;
        }
        super.setSelectedPositionInt(position);

        // Updates any metadata we keep about the selected item.
        mNextSelectedPosition = position;
        // Keeping mNextSelectedPosition equal to the selection lets updateSelectedItemMetadata
        // fall back to it. The change callback is skipped for -1.
        if(mNextSelectedPosition != -1)
            checkSelectionChanged();

        updateSelectedItemMetadata();
        if(hasFocus()) {  
            View child = getChildAt(mSelectedPosition - mFirstPosition);
            if(child != null && mFlingRunnable.mScroller.isFinished())         
                setFocusRect(child, null);
        }
    }

    /**
     * Returns null for null; otherwise returns the view's bounds in screen coordinates, taken from
     * getLocationOnScreen.
     */
    public Rect getScreenRect(View view) {
        Rect rect;
        if(view == null){
            rect =  null;
        }else{
            rect = new Rect();
            if (view != null) {
                int[] position = new int[2];
                view.getLocationOnScreen(position);
                rect.set(position[0], position[1], position[0] + view.getWidth(),
                        position[1] + view.getHeight());
            }
        }

        return rect;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the selected child's index with the last drawing slot so that the selected item
        // draws on top. Example: 5 children with the selection at index 2 map i 2 to 4 and i 4 to
        // 2; the other indices keep their order.
        order = i;
        index = Math.abs((mSelectedPosition-mFirstPosition) %  childCount) ;
        if ( i == index) {
            order  = childCount - 1;
        } else if ( i == childCount - 1 ){
            order = index;
        }
        return order;
    }

    private void updateSelectedItemMetadata() {
        // Falls back to the pending selection when the selected position has no attached child,
        // and leaves the state untouched when neither has one.
        View child = getChildAt(mSelectedPosition - mFirstPosition);
        if (child == null) {
            child = getChildAt(mNextSelectedPosition - mFirstPosition);
            if(child == null){
                AliLogUtil.d(TAG, "no focus change, exit.");
                return ;
            }
        }

        if (mSelectedChild != null && mSelectedChild != child) {
            mSelectedChild.setSelected(false);
        }
        mSelectedChild = child;
        child.setSelected(true);
        child.setFocusable(true);

        // Move the focus to the new selected child.
        if (hasFocus() && !child.hasFocus()) {
            mFocusViewDetached = false;
            child.requestFocus();
            AliLogUtil.d(TAG, "child " + child + " requestFocus");
        }
        AliLogUtil.d(TAG, "child " + child + "has focus");

    }

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
        }
    }

    private int mGravity;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus re-applies the current selection, which moves focus to the selected child
        // through updateSelectedItemMetadata.
        if (gainFocus) {
            setSelectedPositionInt(mSelectedPosition);
        }
        AliLogUtil.d(TAG, "onFocusChanged");
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        AliLogUtil.d(TAG, "requestChildFocus");
        super.requestChildFocus(child, focused);
    }

    @Override
    public void clearChildFocus(View child) {
        AliLogUtil.d(TAG, "clearChildFocus");
        super.clearChildFocus(child);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        AliLogUtil.d(TAG, "requestFocus(int direction, Rect previouslyFocusedRect");
        boolean result = super.requestFocus(direction, previouslyFocusedRect);
        return result;
    }


    private static final int MIN_SCROLL_INTERVAL = 100;
    private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;
    /**
     * Receives scroll state changes and onScroll counts; every call here passes null as the list
     * view.
     */
    private AbsListView.OnScrollListener scrollListener;

    private boolean mIsFirstScroll;

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void requestLayout() {
        // Layout requests are dropped while a LayoutTransition is set.
        if (getLayoutTransition() == null) {
            super.requestLayout();
        }
    }

    /**
     * Posted by onKeyUp to clear the pressed state. It holds the list only weakly, so a queued
     * runnable does not keep the list reachable, and it does nothing once the list has been
     * collected.
     */
    private static class EntryRunnable implements Runnable {

    	private WeakReference<AliHorizontalListView> weakReference;
        private int position;

        public EntryRunnable(AliHorizontalListView horizontalListView) {
        	weakReference = new WeakReference<AliHorizontalListView>(horizontalListView);

        }

        private AliHorizontalListView getView() {
        	WeakReference<AliHorizontalListView> weak = weakReference;
            return weak != null ? weak.get() : null;
        }

        @Override
        public void run() {

        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView != null) {
            	horizontalListView.dispatchUnpress();
            }
        }
    }

    /**
     * Drives every animated scroll. Each run reads the Scroller's next x, converts the change into
     * a list delta, passes it to trackMotionScroll and reposts until the Scroller finishes. Like
     * the other runnables, it holds the list weakly.
     */
    private static class FlingRunnable implements Runnable {

    	private WeakReference<AliHorizontalListView> weakReference;

    	private AliHorizontalListView getView() {
        	WeakReference<AliHorizontalListView> weak = weakReference;
            return weak != null ? weak.get() : null;
        }

        private Scroller mScroller;
        private int mLastFlingX;

        public FlingRunnable(AliHorizontalListView horizontalListView) {
            weakReference = new WeakReference<AliHorizontalListView>(horizontalListView);
            mScroller = new Scroller(horizontalListView.getContext(), AliTweenInterpolator.SCROLL_INTERPOLATOR);
        }

        /**
         * Removes any pending run of this runnable so that only one animation loop is queued.
         */
        private void startCommon() {

        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView != null)
            	horizontalListView.removeCallbacks(this);
        }

        /**
         * Starts a velocity fling, posts the first run and reports the fling state; a velocity of
         * 0 does nothing.
         */
        public void startUsingVelocity(int initialVelocity) {


        	final AliHorizontalListView horizontalListView = getView();
            if (initialVelocity == 0 || horizontalListView == null)
                return;

            startCommon();

            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;
            mScroller
                    .fling(0, initialX, 0, initialVelocity, 0,
                            Integer.MAX_VALUE, 0, Integer.MAX_VALUE);


            horizontalListView.post(this);

            if (horizontalListView.scrollListener != null) {
                horizontalListView.scrollListener.onScrollStateChanged(null,AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }
        }

        public void startUsingDistance(int distance, int duration) {

        	final AliHorizontalListView horizontalListView = getView();
            if (distance == 0 || horizontalListView == null) return;

            startCommon();

            mLastFlingX = 0;
            // startScroll moves x from 0 to -distance, and run emits lastX - x each frame. The
            // list therefore moves by distance in total; for example, -410 moves content 410 px
            // left.
            mScroller.startScroll(0, 0, -distance, 0, duration);

            horizontalListView.post(this);
            if (horizontalListView.scrollListener != null) {
                horizontalListView.scrollListener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        }

        public void stop(boolean scrollIntoSlots) {

        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView != null) {
            	// Cancels the queued loop, then finishes the fling.
            	horizontalListView.removeCallbacks(this);
                endFling(scrollIntoSlots);
            }
        }

        private void endFling(boolean scrollIntoSlots) {

        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView != null) {
                // After the Scroller is forced to finish, children beyond either edge are recycled
                // and the selection is re-applied so focus lands on an attached child. Because the
                // Scroller is finished, the optional re-centering in scrollIntoSlots is not
                // throttled.
                mScroller.forceFinished(true);

                if (horizontalListView.scrollListener != null) {
                    horizontalListView.scrollListener.onScrollStateChanged(null,AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                horizontalListView.detachOffScreenChildren(false);
                horizontalListView.detachOffScreenChildren(true);
                horizontalListView.setSelectedPositionInt(horizontalListView.mSelectedPosition);

                if (scrollIntoSlots) {
                	horizontalListView.scrollIntoSlots();
                }
            }
        }

        @Override
        public void run() {

        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView == null) {
                return;
            }
            // An empty adapter ends the fling with re-centering.
            if (horizontalListView.mItemCount == 0) {
                endFling(true);
                return;
            }


            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();

            final int x = scroller.getCurrX();
            // Flip sign to convert scroller movement to list movement
            int delta = mLastFlingX - x;

            // Positive deltas move content right. mDownTouchPosition records the position of the
            // leading edge child: the first child for rightward motion and the last for leftward
            // motion.
            if (delta > 0) {
            	horizontalListView.mDownTouchPosition = horizontalListView.mFirstPosition;

                // Don't fling more than 1 screen
                delta = Math.min(horizontalListView.getWidth() - horizontalListView.getPaddingLeft()
                        - horizontalListView.getPaddingRight(), delta);
            } else {
                int offsetToLast = horizontalListView.getChildCount() - 1;
                horizontalListView.mDownTouchPosition = horizontalListView.mFirstPosition + offsetToLast;

                // Don't fling more than 1 screen
                delta = Math.max(-(horizontalListView.getWidth() - horizontalListView.getPaddingRight()
                		- horizontalListView.getPaddingLeft()), delta);
            }
            horizontalListView.trackMotionScroll(delta);
            // While the Scroller has more frames, the current x becomes the base for the next
            // delta and the runnable reposts.
            if (more) {

                mLastFlingX = x;
                horizontalListView.post(this);
            } else {
                endFling(false);
            }
        }
    }

    /**
     * Returns null when the selected position is not attached.
     */
    public View getSelectedItemView(){
        return getChildAt(mSelectedPosition - mFirstPosition);
    }

    public void setScale(float sx,float sy){
        scaleX = sx;
        scaleY = sy;
    }

    public void setTranslate(float tx, float ty) {
        transX = tx;
        transY = ty;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Scale is applied before translate, so the translation is in scaled units; a scale of 0.5
        // with tx 100 shifts children by 50 px.
        canvas.scale(scaleX,scaleY);
        canvas.translate(transX,transY);

        super.dispatchDraw(canvas);
    }

    public boolean isInterceptKeyDownLeft() {
        return isInterceptKeyDownLeft;
    }

    public void setInterceptKeyDownLeft(boolean isInterceptKeyDownLeft) {
        this.isInterceptKeyDownLeft = isInterceptKeyDownLeft;
    }

    public boolean isInterceptKeyDownRight() {
        return isInterceptKeyDownRight;
    }

    public void setInterceptKeyDownRight(boolean isInterceptKeyDownRight) {
        this.isInterceptKeyDownRight = isInterceptKeyDownRight;
    }
    
    public boolean scrollToPosition(int position) {  
        // Returns true even when the request is throttled or the adapter is empty.
        scrollFocusChildToFocusFrame(position, mAnimationDuration);  
        return true;  
    }  
  
    public boolean scrollToPositionDelay(int position, long delayTime) {  
        // Returns whether the runnable was queued; the scroll itself happens later through
        // ScrollPositionRunnable.
        return postDelayed(new ScrollPositionRunnable(this,position), delayTime);  
    }  
   
    
    /**
     * Holds the list weakly and does nothing if the list has been collected before the delay
     * expires.
     */
    private static class ScrollPositionRunnable implements Runnable {  
    	private WeakReference<AliHorizontalListView> weakReference;
        private int position;  
      
        public ScrollPositionRunnable(AliHorizontalListView horizontalListView, int position) {  
        	weakReference = new WeakReference<AliHorizontalListView>(horizontalListView);
            this.position = position;  
        }  
      
        private AliHorizontalListView getView() {
        	WeakReference<AliHorizontalListView> weak = weakReference;
            return weak != null ? weak.get() : null;
        }
        @Override  
        public void run() {  
        	final AliHorizontalListView horizontalListView = getView();
            if (horizontalListView != null) {  
            	horizontalListView.scrollFocusChildToFocusFrame(position,  
                		horizontalListView.mAnimationDuration);
            }  
        }  
    } 
}
