/*
 * Animates page-by-page vertical scrolling by having a main-looper Handler post step messages to
 * itself. scrollPageDown and scrollPageUp set mEndScrollY to a target four item heights away,
 * clamped to the scroll range, and send the first step. Each handled step moves 40 px and re-posts
 * itself every 3 ms until the target is reached or passed. At that point it snaps to the target,
 * resets mEndScrollY to -1 and calls onScrollEnd. A mEndScrollY of -1 means idle, and a new page
 * request or a detach finishes any running scroll first.
 */
package com.yunos.tv.ui.xoneui.common.widget.resultview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.yunos.tv.ui.xoneui.R;

public class MemoScrollView extends ScrollView {
    private static final String TAG = "RemindScrollView";

    /**
     * Pixels moved by each step message.
     */
    private final int SCROLL_GAP = 40;
    private static final int Message_Down = 1;
    private static final int Message_Up = 2;
    /**
     * Delay in milliseconds between consecutive step messages.
     */
    private static final int Scroll_Interval = 3;
    private static final int Delay_Scroll_CurIndex = 100;

    /**
     * Items per page, used both for the page-scroll distance and for the height cap in
     * adjustHeight.
     */
    public static final int Page_Size = 4;
    /**
     * Pixel tolerance for the on-screen position checks in isFirstPage and isLastPage.
     */
    public static final int Offset_Value = 50;

    private int mItemHeight;
    /**
     * Target scrollY of the running page scroll, or -1 when no scroll is running.
     */
    private int mEndScrollY = -1;

    private OnScrollEventListener mOnScrollEventListener;

    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            int scrollY = MemoScrollView.this.getScrollY();
            // Landing exactly on the target ends the scroll in either direction.
            if(scrollY == mEndScrollY) {
                Log.i(TAG, "scrollY == mEndScrollY, mEndScrollY = " + mEndScrollY);
                mEndScrollY = -1;
                if(mOnScrollEventListener != null) {
                    mOnScrollEventListener.onScrollEnd();
                }
            } else{
                switch (msg.what){
                case Message_Down:
                    // Steps are 40 px, so the target is usually overshot. For example, moving from
                    // 0 toward 100 goes 0, 40, 80, 120, and at 120 this branch snaps back to 100
                    // and ends.
                    if(scrollY > mEndScrollY) {
                        Log.i(TAG, "scrollY > mEndScrollY,scrollY = " + scrollY + ";mEndScrollY = " + mEndScrollY);
                        scrollTo(0, mEndScrollY);
                        mEndScrollY = -1;
                        if(mOnScrollEventListener != null) {
                            mOnScrollEventListener.onScrollEnd();
                        }
                        return;
                    }
                    scrollTo(0, scrollY + SCROLL_GAP);
                    break;
                case Message_Up:
                    if(scrollY < mEndScrollY) {
                        Log.i(TAG, "scrollY < mEndScrollY,scrollY = " + scrollY + ";mEndScrollY = " + mEndScrollY);
                        scrollTo(0, mEndScrollY);
                        mEndScrollY = -1;
                        if(mOnScrollEventListener != null) {
                            mOnScrollEventListener.onScrollEnd();
                        }
                        return;
                    }
                    scrollTo(0, scrollY - SCROLL_GAP);
                    break;
                }
                // Re-posting the same direction keeps the animation going; the chain stops only at
                // the returns above or through removeAllMessages.
                Message message = mMainHandler.obtainMessage();
                message.what = msg.what;
                mMainHandler.sendMessageDelayed(message, Scroll_Interval);
            }
        };
    };

    public MemoScrollView(Context context) {
        super(context);
        init();
    }

    public MemoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Cached item height for adjustHeight; the page-scroll methods read the dimension again
        // instead.
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height);
    }

    public void scrollPageDown() {
        // Requesting a page while one is running cancels the pending steps, jumps to the old
        // target and reports its end. This way every onScrollStart is paired with an onScrollEnd.
        if(mEndScrollY != -1) {
            Log.w(TAG, "last scrollPageDown is not done");
            removeAllMessages();
            scrollTo(0, mEndScrollY);
            mEndScrollY = -1;
            if(mOnScrollEventListener != null) {
                mOnScrollEventListener.onScrollEnd();
            }
        }
        // Example: with an item height of 100 at scrollY 0, the target is 400. With content 900
        // tall in a 400 px view, the maximum is 500, so 400 stays.
        mEndScrollY = getScrollY() + getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height) * Page_Size;
        int maxScrollDistance = getChildAt(0).getHeight() - getHeight();
        Log.w(TAG, "mEndScrollY = " + mEndScrollY + ";maxScrollDistance = " + maxScrollDistance);
        if(mEndScrollY > maxScrollDistance) {
            mEndScrollY=maxScrollDistance;
        }
        // The first step is sent with no delay, and the listener is told the scroll started after
        // that step is queued.
        Message message = mMainHandler.obtainMessage();
        message.what = Message_Down;
        mMainHandler.sendMessage(message);
        if(mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollStart();
        }
    }

    public void scrollPageUp() {
        if(mEndScrollY != -1) {
            Log.w(TAG, "last scrollPageUp is not done");
            removeAllMessages();
            scrollTo(0, mEndScrollY);
            mEndScrollY = -1;
            if(mOnScrollEventListener != null) {
                mOnScrollEventListener.onScrollEnd();
            }
        }
        // An upward target below 0 is clamped to the top of the content.
        mEndScrollY = getScrollY() - getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height) * Page_Size;
        if(mEndScrollY < 0){
            mEndScrollY=0;
        }
        Message message = mMainHandler.obtainMessage();
        message.what = Message_Up;
        mMainHandler.sendMessage(message);
        if(mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollStart();
        }
    }

    /**
     * Returns true when the bottom of the last child of R.id.container lies within 50 px of this
     * view's bottom on screen, or when the view is scrolled to its maximum. Any exception, such as
     * a missing or empty container making lastChild null, yields false.
     */
    public boolean isLastPage(){
        try {
            LinearLayout container = (LinearLayout)findViewById(R.id.container);

            View lastChild = ((LinearLayout)container).getChildAt(container.getChildCount() - 1);
            int[] childlocation = new int[2];
            lastChild.getLocationOnScreen(childlocation);
            int childY =  childlocation[1];

            int[] location = new int[2];
            this.getLocationOnScreen(location);
            int scrollViewY = location[1];
            Log.d(TAG, "childY= " + childY + ";scrollViewY.getY = " + scrollViewY);
            // Compares bottom edges: the view's bottom is scrollViewY plus its height, and the
            // child's bottom is childY plus its height.
            if(Math.abs(this.getHeight() + scrollViewY - lastChild.getHeight() - childY) < Offset_Value){
                return true;
            }else{
                int maxScrollDistance = getChildAt(0).getHeight() - getHeight();
                if(maxScrollDistance == getScrollY()) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the first child's top lies within 50 px of this view's top on screen, or
     * scrollY is 0; any exception yields false.
     */
    public boolean isFirstPage(){
        try {
            View firstChild = ((LinearLayout) findViewById(R.id.container)).getChildAt(0);
            int[] childlocation = new int[2];
            firstChild.getLocationOnScreen(childlocation);
            int childY = childlocation[1];

            int[] location = new int[2];
            this.getLocationOnScreen(location);
            int scrollViewY = location[1];

            if(Math.abs(childY - scrollViewY) < Offset_Value || getScrollY() == 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes the view to show at most Page_Size items. For example, 6 children give 4 item heights,
     * 2 give 2, and 0 gives a height of 0. The view must already have layout params.
     */
    public void adjustHeight(int childCount){
        ViewGroup.LayoutParams params = getLayoutParams();

        int height;
        if(childCount > Page_Size) {
            height = mItemHeight * Page_Size;
        } else {
            height = mItemHeight * childCount;
        }
        Log.d(TAG, "height = " + height);
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * After 100 ms, puts the 1-based item curIndex at the top: curIndex 3 scrolls to two item
     * heights and curIndex 1 to 0. It does not touch mEndScrollY, so it does not stop a running
     * page scroll.
     */
    public void scrollToCurPosition(final int curIndex){
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollY = getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height) * (curIndex - 1);
                Log.d(TAG, "scrollY = " + scrollY);
                scrollTo(0, scrollY);
            }
        }, Delay_Scroll_CurIndex);
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops pending step messages so no scroll continues after detach; a running scroll is
        // finished at its target so the listener still gets onScrollEnd.
        removeAllMessages();
        if(mEndScrollY != -1) {
            scrollTo(0, mEndScrollY);
            mEndScrollY = -1;
            if(mOnScrollEventListener != null) {
                mOnScrollEventListener.onScrollEnd();
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only step messages are removed; a pending scrollToCurPosition runnable still runs.
     */
    private void removeAllMessages() {
        mMainHandler.removeMessages(Message_Down);
        mMainHandler.removeMessages(Message_Up);
    }

    public void setOnScrollEventListener(OnScrollEventListener onScrollEventListener) {
        mOnScrollEventListener = onScrollEventListener;
    }

    /**
     * Notified on the main looper when a page scroll begins and when it reaches its target.
     */
    public interface OnScrollEventListener{
        void onScrollStart();
        void onScrollEnd();
    }
}
