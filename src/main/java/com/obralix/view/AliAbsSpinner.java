package com.obralix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * An AliAdapterView over a SpinnerAdapter that recycles its item views by position and lays them
 * out in the subclass's layout (the part of android.widget.AbsSpinner the TV lists use).
 */
public abstract class AliAbsSpinner extends AliAdapterView<SpinnerAdapter> {
    SpinnerAdapter mAdapter;
    int mHeightMeasureSpec;
    int mWidthMeasureSpec;
    final Rect mSpinnerPadding = new Rect();
    final RecycleBin mRecycler = new RecycleBin();
    private DataSetObserver mDataSetObserver;

    public AliAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the adapter's items with the first one selected; its changes relayout the list. */
    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            resetList();
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    mDataChanged = true;
                    mItemCount = mAdapter.getCount();
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    mDataChanged = true;
                    mItemCount = 0;
                    requestLayout();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
            int position = mItemCount > 0 ? 0 : INVALID_POSITION;
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
        } else {
            resetList();
        }
        checkSelectionChanged();
        requestLayout();
    }

    /** Clears all views and the selection. */
    void resetList() {
        mDataChanged = false;
        mNeedSync = false;
        removeAllViewsInLayout();
        mRecycler.clear();
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        invalidate();
    }

    /** Takes the size it is given; keeps the specs and the padding for laying out the items. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mSpinnerPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    /** Lays the items out; delta is a scroll to apply. */
    abstract void layout(int delta, boolean animate);

    /** Puts every child into the recycler under its adapter position. */
    void recycleAllViews() {
        for (int i = 0; i < getChildCount(); i++) {
            mRecycler.put(mFirstPosition + i, getChildAt(i));
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int viewType;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int viewType) {
            super(width, height);
            this.viewType = viewType;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Item views taken off the list, by adapter position, for reuse as convertView. */
    class RecycleBin {
        private final SparseArray<View> mScrapHeap = new SparseArray<View>();

        public void put(int position, View v) {
            mScrapHeap.put(position, v);
        }

        /** Takes the view of that position out of the bin, or null. */
        View get(int position) {
            View result = mScrapHeap.get(position);
            if (result != null) {
                mScrapHeap.delete(position);
            }
            return result;
        }

        void clear() {
            mScrapHeap.clear();
        }

        /** Makes every kept view measure and lay out again when reused. */
        void markChildrenDirty() {
            for (int i = 0; i < mScrapHeap.size(); i++) {
                mScrapHeap.valueAt(i).forceLayout();
            }
        }
    }
}
