/*
 * Shows a scrollable memo list, one inflated row per item. Overdue items are grayed out, and when
 * the list is for today a current-time marker is drawn just after the last overdue row.
 * setMemoList passes the list to buildView, which sets the title date, trims each remind time to
 * HH:mm, adds the rows and scrolls to a created item or the first row after the overdue ones. The
 * marker sits inside the list, or is pinned to the top or bottom edge of the visible page when the
 * boundary lies at an edge; the scroll callbacks switch between the two. destroyAllView nulls the
 * list, so it must be the last call.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.kernel.model.fullsearch.MemoItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.interfaces.OnDialogListener;
import com.yunos.tv.ui.xoneui.common.widget.resultview.MemoScrollView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.WeakHandler;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class X1MemoView extends FrameLayout implements MemoScrollView.OnScrollEventListener {
	private static final String TAG = "X1MemoView";
	
	private Context mContext;
	protected WeakReference<OnDialogListener> mOnDialogListener;

	private LayoutInflater mInflater;
	private MemoScrollView myScrollView;
	private LinearLayout mContainer;
	private View mCruTimeView;  //当前时间视图
	private View mCruTimeViewBorder;  //当前时间上下边框视图
	private TextView mCruTimeTx;
	private TextView mCruTimeTxBorder;
	private TextView mMemoTitle;  //备忘录打开时时间(如:4月26日 星期三)
	
	private List<MemoItem> mMemoList = new ArrayList<>();
	/**
	 * Index of the last overdue row added so far, -1 when there is none; buildView resets it, and
	 * it is used to place the marker and choose where to scroll.
	 */
	private int mLastOverdueIndex = -1;
	/**
	 * Whether the first memo falls on today's date; the marker and the scroll callbacks act only
	 * when it is true.
	 */
	private boolean mIsToday;
	
	/**
	 * Runs the delayed marker updates on the main thread; destroyAllView removes any that are
	 * still pending.
	 */
	protected Handler mHandler = new WeakHandler(Looper.getMainLooper(), null);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down presses on all four D-pad directions are consumed here and go no further;
        // paging goes through scrollPageUp and scrollPageDown.
        if(event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() ==
                KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)){
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public X1MemoView(Context context) {
		super(context);
		init(context);
	}

	public X1MemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public X1MemoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.memo_layout, this);

		myScrollView = (MemoScrollView)findViewById(R.id.myScrollView);
		mContainer = (LinearLayout) findViewById(R.id.container);
		
		mCruTimeView = myScrollView.findViewById(R.id.ly_curtime);
		mCruTimeTx = (TextView) mCruTimeView.findViewById(R.id.tx_crutime);
		mCruTimeViewBorder = findViewById(R.id.ly_curtime_border);
		mCruTimeTxBorder = (TextView) findViewById(R.id.tx_crutime_border);
		
		mMemoTitle = (TextView) findViewById(R.id.memo_title);
		
		// Registering here makes onScrollStart and onScrollEnd switch between the two markers.
		myScrollView.setOnScrollEventListener(this);
	}
	
	private void buildData() {
		mMemoList.clear();
		int listSize = 9;
		for(int i=0;i<listSize;i++) {
			MemoItem item = new MemoItem();
			item.remindTime = "2017-04-24 18:00:10";
			item.topic = "提醒---" + (i+1);
			if(i<4) {
				item.isOverdue = true;
			}
			if(i == 10) {
				item.actionStatus = "create";
			}
			mMemoList.add(item);
		}
	}
	
	private void buildView(List<MemoItem> list) {
		// The scroll view height is set from the item count before any rows are added.
		myScrollView.adjustHeight(list.size());
		mContainer.removeAllViews();
		mLastOverdueIndex = -1;
		int scrollToIndex = -1;
		for(int i=0;i<list.size();i++) {
			MemoItem memoItem = list.get(i);
			// Only the first item sets the title and the today flag. If its time is already
			// trimmed, both parses fail: the title stays as it was and mIsToday keeps its previous
			// value.
			if(i==0) {
				String dateStr = getDateStr(memoItem.remindTime);
				if(!TextUtils.isEmpty(dateStr)) {
					mMemoTitle.setText(dateStr);
				}
				mIsToday = isToday(memoItem.remindTime);
			}
			// A full "yyyy-MM-dd HH:mm:ss" value is 19 characters, and substring(11, 16) keeps
			// "HH:mm". Shorter strings are left alone, so times trimmed by an earlier build stay
			// as they are.
			if(memoItem.remindTime.length() > 15) {
				//原格式：2017-05-10 18:00:00
				//新格式: 18:00
				memoItem.remindTime = memoItem.remindTime.substring(11, memoItem.remindTime.length() - 3);
			}
			// If several items are marked "create", the last one wins, because each one overwrites
			// scrollToIndex.
			if("create".equals(memoItem.actionStatus)) {
				scrollToIndex = i;
			}
			addView(i, memoItem);
		}
		// With no created item, the target is the row after the last overdue one: overdue rows 0
		// to 3 give target 4, which is skipped if the list holds only 4 rows.
		if(scrollToIndex == -1 && mLastOverdueIndex != -1) {
			scrollToIndex = mLastOverdueIndex + 1;
		}
		if(scrollToIndex != -1 && scrollToIndex < list.size()) {
			myScrollView.scrollToCurPosition(scrollToIndex);
		}
		// updateLine reads mMemoList; setMemoList has just set it to this same list.
		updateLine(mMemoList.size());
	}
	
	private void addView(int index,MemoItem item) {
		addView(index, item, -1);
	}
	
	private void addView(int index,MemoItem item,int curIndex) {
		String topic = item.topic;
		String time = item.remindTime;
		boolean isCreate = "create".equals(item.actionStatus);
		// The row is inflated without a parent; measure(0, 0) measures it with unspecified width
		// and height.
		View view = mInflater.inflate(R.layout.memo_item, null);
		view.measure(0, 0);
		TextView topicTx = (TextView) view.findViewById(R.id.tx_topic);
		TextView remindTimeTx = (TextView) view.findViewById(R.id.tx_remindTime);
		TextView isCreateTx = (TextView) view.findViewById(R.id.tx_is_create);
		// Each overdue row moves mLastOverdueIndex forward, so rows must be added in order for it
		// to end on the last overdue row.
		if(item.isOverdue) {
			ImageView cycle = (ImageView) view.findViewById(R.id.cycle);
			cycle.setBackgroundResource(R.drawable.time_cycle_gray);
			topicTx.setTextColor(getResources().getColor(R.color.x1_memo_topic_text_overdue));
			topicTx.setBackgroundColor(getResources().getColor(R.color.x1_memo_topic_background_overdue));
			remindTimeTx.setTextColor(getResources().getColor(R.color.x1_memo_topic_text_overdue));
			mLastOverdueIndex = index;
		} else {
			AppLog.d(TAG, "index = " + index + ";mLastOverdueIndex = " + mLastOverdueIndex + ";mIsToday = " + mIsToday);
			// The marker is scheduled only for the row right after the last overdue one, only when
			// that overdue row is not index 0, and only for today's list. Overdue rows 0 to 2
			// qualify index 3; overdue only at 0 does not qualify index 1. With no overdue rows
			// the value is -1, so index 0 qualifies.
			if(index == mLastOverdueIndex + 1 && mLastOverdueIndex != 0 && mIsToday) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String nowTime = sdf.format(new Date());
				mCruTimeTx.setText(nowTime);
				mCruTimeTxBorder.setText(nowTime);
				AppLog.d(TAG, "addView. nowTime = " + nowTime);
				// Runs 200 ms later on the main looper; updateCurTimeView reads view heights and
				// the scroll position at that point.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateCurTimeView();
					}
				}, 200);
			}
		}
		topicTx.setText(topic);
		remindTimeTx.setText(time);
		if(isCreate) {
			isCreateTx.setVisibility(View.VISIBLE);
		} else {
			isCreateTx.setVisibility(View.GONE);
		}
		// A curIndex of -1 appends the row; any other value inserts it at that position and
		// scrolls there.
		if(curIndex != -1) {
			mContainer.addView(view, curIndex);
			//增加操作，滚动至新增位置
			myScrollView.scrollToCurPosition(curIndex);
		} else {
			mContainer.addView(view);
		}
	}
	
	private void updateCurTimeView() {
		AppLog.d(TAG, "updateCurTimeView.");
		// Exactly one marker is visible: if the edge marker is shown the in-list marker is hidden,
		// and the other way round.
		boolean isShow = updateCurTimeViewBorder();
		AppLog.d(TAG, "mLastOverdueIndex = " + mLastOverdueIndex + ";isShow = " + isShow);
		if(isShow) {
			mCruTimeView.setVisibility(View.INVISIBLE);
		} else {
			mCruTimeView.setVisibility(View.VISIBLE);
			// Centers the in-list marker on the boundary below the last overdue row. With the last
			// overdue row at 2, 100 px rows and a 40 px marker, topMargin = 3*100 - 20 = 280.
			FrameLayout.LayoutParams layoutParams = (LayoutParams) mCruTimeView.getLayoutParams();
			//已过时间视图高度,向上回退半个view高度
			layoutParams.topMargin = (mLastOverdueIndex+1) * getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height) - mCruTimeView.getHeight()/2;
			mCruTimeView.setLayoutParams(layoutParams);
		}
	}
	
	private boolean updateCurTimeViewBorder() {
		AppLog.d(TAG, "updateCurTimeViewBorder.");
		boolean isShow = false;
		// The first visible row is (scrollY + 50) / item height: scrollY 230 with 100 px rows
		// gives 280/100 = 2. A page holds 4 rows, so the last visible row is start + 3, clamped to
		// the end of the list.
		int pageStartIndex = (myScrollView.getScrollY() + 50) / getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height);
		int pageEndIndex = pageStartIndex + 4-1;
		Log.d(TAG, "pageStartIndex = " + pageStartIndex + ";pageEndIndex = " + pageEndIndex + ";mLastOverdueIndex = " + mLastOverdueIndex);
		if(pageEndIndex > mMemoList.size()-1) {
			pageEndIndex = mMemoList.size()-1;
		}
		// The edge marker appears when the last overdue row sits just above the first visible row
		// or is the last visible row. Start 3 with the last overdue row at 2 pins it to the top
		// edge.
		if(pageStartIndex-1 == mLastOverdueIndex || pageEndIndex == mLastOverdueIndex) {  //显示跟随当前时间UI视图
			isShow = true;
			mCruTimeViewBorder.setVisibility(View.VISIBLE);
			int[] location = new int[2];
			myScrollView.getLocationOnScreen(location);
			int scrollViewY = location[1];  //获取滚动窗左上角Y坐标
			FrameLayout.LayoutParams layoutParams = (LayoutParams) mCruTimeViewBorder.getLayoutParams();
			//已过时间视图高度,向上回退半个view高度
			if(pageStartIndex-1 == mLastOverdueIndex) {
				// Top edge: centered on the scroll view's on-screen top Y.
				layoutParams.topMargin = scrollViewY - mCruTimeViewBorder.getHeight()/2;
			} else {
				// Bottom edge: below the visible rows. Screen Y 200, rows 3 to 6 at 100 px and a
				// 40 px marker give 200 + 4*100 - 20 = 580.
				layoutParams.topMargin = scrollViewY + (pageEndIndex - pageStartIndex + 1) * getResources().getDimensionPixelSize(R.dimen.x1_memo_item_height) - mCruTimeViewBorder.getHeight()/2;
			}
			Log.d(TAG, "scrollViewY = " + scrollViewY + ";params.topMargin = " + layoutParams.topMargin + ";mCruTimeViewBorder.height = " + mCruTimeViewBorder.getHeight());

			mCruTimeViewBorder.setLayoutParams(layoutParams);
		} else {
			mCruTimeViewBorder.setVisibility(View.INVISIBLE);
		}
		return isShow;
	}
	
	private void updateLine(int childCount) {
		ImageView image = (ImageView) findViewById(R.id.line);
		// Counts of 1 and 2 get their own timeline drawables; any other count, 0 included, uses
		// the general one.
		if(childCount == 1) {
			image.setBackgroundResource(R.drawable.line1);
		} else if(childCount == 2) {
			image.setBackgroundResource(R.drawable.line2);
		} else {
			image.setBackgroundResource(R.drawable.line);
		}
	}
	
	/**
	 * 备忘录页面向下翻页(已是最后一页无法翻页返回false; 其他返回true)
	 */
	public boolean scrollPageDown() {
		Log.d(TAG, "myScrollView.getScrollY() = " + myScrollView.getScrollY() + ";myScrollView.getY() = " + myScrollView.getY() + ";myScrollView.getHeight() = " + myScrollView.getHeight());
		boolean ret = false;
		// The scroll view decides whether this is the last page; the return value tells the caller
		// whether a page turn happened.
		boolean isLastPage = myScrollView.isLastPage();
		if(!isLastPage) {
			myScrollView.scrollPageDown();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 备忘录页面向上翻页(已是第一页无法翻页返回false; 其他返回true)
	 */
	public boolean scrollPageUp() {
		Log.d(TAG, "myScrollView.getScrollY() = " + myScrollView.getScrollY() + ";myScrollView.getY() = " + myScrollView.getY() + ";myScrollView.getHeight() = " + myScrollView.getHeight());
		boolean ret = false;
		boolean isFirstPage = myScrollView.isFirstPage();
		if(!isFirstPage) {
			myScrollView.scrollPageUp();
			ret = true;
		}
		return ret;
	}
	
	private void removeOneItem(int curIndex) {
		mMemoList.remove(curIndex);
		// The height is only readjusted once fewer than 4 items remain.
		if(mMemoList.size() < 4) {
			myScrollView.adjustHeight(mMemoList.size());
		}
		mContainer.removeViewAt(curIndex);
		updateLine(mMemoList.size());
	}
	
	private void addOneItem(int curIndex) {
		MemoItem memoItem = new MemoItem();
		memoItem.remindTime = "18:" + curIndex;
		memoItem.topic = "提醒---新";
		// The new item goes just after the given index; the height follows the item count only up
		// to 4 items.
		curIndex += 1;
		mMemoList.add(curIndex, memoItem);
		if(mMemoList.size() <= 4) {
			myScrollView.adjustHeight(mMemoList.size());
		}
		addView(curIndex, memoItem, curIndex);
		updateLine(mMemoList.size());
	}
	
	public void onResultProcessEndWithSec(int position) {
		AppLog.d(TAG, "onFullSearchProcessEnd position:" + position);

		AppLog.d(TAG, "mOnDialogListener is null = " + (mOnDialogListener == null));
		OnDialogListener onDialogListener = getOnDialogListener();
		// Closes the dialog if the listener can still be reached; position is only logged.
		if (onDialogListener != null) {
			onDialogListener.onDialogStateUpdate(OnDialogListener.DialogState.DIALOG_CLOSE);
		}
	}

	protected OnDialogListener getOnDialogListener() {
		return mOnDialogListener != null ? mOnDialogListener.get() : null;
	}
	
	public void setOnDialogListener(OnDialogListener onDialogListener) {
		// The previous weak reference is cleared first, so passing null detaches the current
		// listener.
		if (mOnDialogListener != null) {
			mOnDialogListener.clear();
			mOnDialogListener = null;
		}

		if (onDialogListener != null) {
			mOnDialogListener = new WeakReference<OnDialogListener>(onDialogListener);
		}
	}
	
	public void destroyAllView() {
		// Clears the rows, the scroll content, pending marker updates and this view's children,
		// then nulls the list; after this, getMemoList returns null.
		mContainer.removeAllViews();
		myScrollView.removeAllViews();
		mHandler.removeCallbacksAndMessages(null);
		removeAllViews();
		mMemoList = null;
	}

	public List<MemoItem> getMemoList() {
		return mMemoList;
	}

	public void setMemoList(List<MemoItem> memoList) {
		// A null list is ignored and the current rows stay. A non-null list is kept by reference,
		// and buildView trims its remind times in place.
		if(memoList != null) {
			mMemoList = memoList;
			buildView(mMemoList);
		}
	}

	/**
	 * 格式化时间字符串
	 */
	private String getDateStr(String dateStr) {
		String myDateStr = null;
		try {
			// Returns null when parsing fails, and buildView then leaves the title unchanged. A
			// good input gives month, day and the full weekday name, in the default locale.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //明确日期输入格式
			Date myDate = df.parse(dateStr);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日 EEEE");
			myDateStr = sdf.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return myDateStr;
	}
	
	/**
	 * 字符串日期是否为当天
	 */
	private boolean isToday(String dateStr) {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //明确日期输入格式
			Date myDate = df.parse(dateStr);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String myday = sdf.format(myDate);
			Date date = new Date();
			String today = sdf.format(date);
			// Both dates are formatted as day strings in the default time zone and compared. On a
			// parse failure mIsToday is not changed, and its old value is returned.
			mIsToday = TextUtils.equals(myday, today);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mIsToday;
	}

	@Override
	public void onScrollStart() {
		// During a scroll the in-list marker moves with the rows, so it is shown and the edge
		// marker hidden; onScrollEnd then works out which marker fits.
		if(mIsToday) {
			mCruTimeView.setVisibility(View.VISIBLE);
			mCruTimeViewBorder.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollEnd() {
		if(mIsToday) {
			updateCurTimeView();
		}
	}

}
