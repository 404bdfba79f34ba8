/*
 * Holds the adapter-view state that subclasses drive: the item count, the adapter position of the
 * first child, and a current and a next selected position, each paired with its row id. Subclasses
 * set positions through setSelectedPositionInt and setNextSelectedPositionInt, which look the id
 * up in the adapter. They then call checkSelectionChanged, which compares with the last reported
 * pair and tells the selected listener. onLayout is empty here, so subclasses place the children.
 */
package com.obralix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter, with a selected position and item listeners
 * (the part of android.widget.AdapterView the TV lists use).
 */
public abstract class AliAdapterView<T extends Adapter> extends ViewGroup {
    public static final int INVALID_POSITION = -1;
    /**
     * Long.MIN_VALUE marks "no row", so a real id of 0 stays distinct.
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /** Adapter position of the first child. */
    int mFirstPosition = 0;
    int mSelectedPosition = INVALID_POSITION;
    int mNextSelectedPosition = INVALID_POSITION;
    int mPrevSelectedPosition = INVALID_POSITION;
    long mSelectedRowId = INVALID_ROW_ID;
    long mNextSelectedRowId = INVALID_ROW_ID;
    int mItemCount;
    boolean mDataChanged;
    boolean mNeedSync = false;
    boolean mInLayout = false;

    /**
     * The last position and id passed to the selection listener; checkSelectionChanged compares
     * against these.
     */
    private int mOldSelectedPosition = INVALID_POSITION;
    private long mOldSelectedRowId = INVALID_ROW_ID;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;

    public interface OnItemClickListener {
        void onItemClick(AliAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AliAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AliAdapterView<?> parent);
    }

    public AliAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** Calls the click listener, with the click sound; false when there is none. */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        // The click sound plays before the listener runs.
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    /** The navigation sound, once per key press (not for its repeats). */
    void playSoundEffect(KeyEvent event, int soundConstant) {
        // Holding a key repeats the event with a count above 0, and those repeats stay silent.
        if (event.getRepeatCount() == 0) {
            playSoundEffect(soundConstant);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public int getCount() {
        return mItemCount;
    }

    public int getSelectedItemPosition() {
        // Reports the next selected position; setAdapter and handleDataChanged set it together
        // with the current one.
        return mNextSelectedPosition;
    }

    public int getLastVisiblePosition() {
        // With mFirstPosition 5 and 3 children this gives 7; with no children it is mFirstPosition
        // - 1.
        return mFirstPosition + getChildCount() - 1;
    }

    /** The adapter position of the item that holds view, or INVALID_POSITION. */
    public int getPositionForView(View view) {
        View child = view;
        // Climbs from view to the ancestor that is a direct child of this group; reaching a parent
        // that is not a View ends the walk with null.
        while (child != null && child.getParent() != this) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        if (child != null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == child) {
                    return mFirstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        mSelectedRowId = getItemIdAtPosition(position);
    }

    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
        mNextSelectedRowId = getItemIdAtPosition(position);
    }

    private long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        // No adapter or a position out of range gives INVALID_ROW_ID, so INVALID_POSITION always
        // pairs with INVALID_ROW_ID.
        return (adapter == null || position < 0 || position >= adapter.getCount()) ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /** Tells the selected listener when the selection moved since the last check. */
    void checkSelectionChanged() {
        // The same position with a different id, as after the data was replaced, also counts as a
        // change.
        if (mSelectedPosition != mOldSelectedPosition || mSelectedRowId != mOldSelectedRowId) {
            selectionChanged();
            // Recording after the notification makes repeated calls without a change notify only
            // once.
            mOldSelectedPosition = mSelectedPosition;
            mOldSelectedRowId = mSelectedRowId;
        }
    }

    void selectionChanged() {
        if (mOnItemSelectedListener == null) {
            return;
        }
        int position = getSelectedItemPosition();
        if (position >= 0) {
            // The child index is relative to the first visible position; getChildAt gives null
            // when that item has no child view.
            mOnItemSelectedListener.onItemSelected(this, getChildAt(position - mFirstPosition), position, getAdapter().getItemId(position));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }

    /** After the data changed: keeps the selection within the new item count. */
    void handleDataChanged() {
        if (mItemCount > 0) {
            // Prefers the current selection and falls back to the next one when there is none.
            int position = mSelectedPosition >= 0 ? mSelectedPosition : mNextSelectedPosition;
            // Clamps into range: a selection of 12 with 10 items becomes 9, and -1 in both fields
            // becomes 0.
            position = Math.max(0, Math.min(position, mItemCount - 1));
            mSelectedPosition = position;
            mSelectedRowId = getItemIdAtPosition(position);
            setNextSelectedPositionInt(position);
        } else {
            mSelectedPosition = INVALID_POSITION;
            mSelectedRowId = INVALID_ROW_ID;
            setNextSelectedPositionInt(INVALID_POSITION);
        }
    }

    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public View targetView;
        public int position;
        public long id;

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }
}
