/*
 * Shows a block of text in a scroller and lets key handlers move it one line at a time. The
 * constructor inflates the layout, finds the child views and sets the text. On the first pre-draw,
 * the line count chooses gravity, height and margins, decides between showing the fade mask and
 * hiding the scrollbar, and records where each line ends. onKeyUp and onKeyDown shift mCurrentLine
 * and the scroller by one line height. A flag set on each accepted key and cleared 250 ms later
 * through a WeakHandler drops key presses in between.
 */
package com.yunos.tv.ui.xoneui.common.widget.resultview;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.AliceResultBgView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.StrUtils;
import com.yunos.tv.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class TextSearchResultFloatView extends LinearLayout {

    private static final String TAG = "TextSearchResultFloatView";

    /**
     * Message that clears isProcessingKeyEvent.
     */
    private static final int MSG_RESET_PROCESSING_KEY 					= 101;


    private Context mContext;
    private String mDomain;
    private LayoutInflater mInflater;

    private View mTextLayout;
    private ImageView mTextImage;
    private ScrollView mTextScroller;
    private TextView mTextView;
    private View mTextMask;
    private AliceResultBgView mAliceBgView;

    /**
     * Set during the pre-draw pass and 0 until then; mCurrentLine counts the lines scrolled past
     * the top.
     */
    private int mLineCount = 0;
    private int mCurrentLine = 0;
    private int readLine = 0;
    private String mTextContent;
    private boolean isReading;
    private boolean isProcessingKeyEvent;
    /**
     * Cumulative end offsets of each line in the full text, filled by analysisText.
     */
    private List<Integer> mNewLineIndexList;

    private WeakHandler.WeakHandlerCallback mWeakHandlerCallback = new WeakHandler.WeakHandlerCallback() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_PROCESSING_KEY:
                    isProcessingKeyEvent = false;
                    break;
            }
        }
    };
    private WeakHandler mHandler = new WeakHandler(mWeakHandlerCallback);
    /**
     * Keeps the pre-draw sizing to a single pass.
     */
    private boolean isUpdate = false;

    public TextSearchResultFloatView(Context context, String text, String domain) {
        super(context);
        mContext = context;
        mDomain = domain;
        mTextContent = text;
        mInflater = LayoutInflater.from(mContext);
        // Inflates with this view as the root, so the looked-up views are its descendants.
        mInflater.inflate(R.layout.text_search_result_view, this);

        mNewLineIndexList = new ArrayList<>();

        initViews();
        updateContent();
    }

    private void initViews() {
        mTextLayout = findViewById(R.id.text_layout);
        mTextImage = (ImageView) findViewById(R.id.text_image);
        mTextScroller = (ScrollView) findViewById(R.id.text_scroller);
        mTextView = (TextView) findViewById(R.id.text_view);
        mTextMask = findViewById(R.id.text_mask);
        mAliceBgView = (AliceResultBgView) findViewById(R.id.search_bg);

        // The Alice style alone changes the font, line spacing, background and mask drawable.
        if(CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            initAliceViews();
        }
    }

    private void initAliceViews() {
        ResUtils.applyFont(this, ResUtils.getFZZYRegular());
        mTextView.setLineSpacing(0,1.35f);
        mAliceBgView.show();
        mTextMask.setBackgroundResource(R.drawable.alice_text_mask);
    }

    private void updateContent() {
        // For empty or null text, no listener is added and mLineCount stays 0, so onKeyUp returns
        // false (mCurrentLine is 0) and onKeyDown returns false (five or fewer lines).
        if (!TextUtils.isEmpty(mTextContent)) {
            ViewTreeObserver vto = mTextView.getViewTreeObserver();
            // The listener is added before setText so that it runs after the text has been laid
            // out and getLineCount reflects it.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on the first pre-draw, and this flag keeps the
                    // sizing to that pass; returning true lets drawing go on.
                    if (!isUpdate) {
                        isUpdate = true;
                        mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextLayout.getLayoutParams();
                        mLineCount = mTextView.getLineCount();
                        AppLog.d(TAG, "mLineCount = " + mLineCount);
                        // Without an image: five or fewer lines center vertically, three or fewer
                        // also take the low background height and margin, and a single line
                        // centers horizontally too. With an image showing, only the left margin
                        // changes.
                        if (mTextImage.getVisibility() == View.GONE){
                            if (mLineCount <= 5) {
                                mTextView.setGravity(Gravity.CENTER_VERTICAL);
                                if (mLineCount <= 3){
                                    if (mLineCount == 1) {
                                        mTextView.setGravity(Gravity.CENTER);
                                    }
                                    mAliceBgView.setBgHeight(AliceResultBgView.HeightEnum.LOW);
                                    lp.topMargin = ResUtils.getDimension(R.dimen.alice_text_result_layout_margin_top_low);
                                    lp.height = ResUtils.getDimension(R.dimen.alice_text_result_layout_height_low);
                                }
                                // For four or five lines, lp.height keeps its inflated value.
                                mTextView.setHeight(lp.height);
                            }
                        } else {
                            lp.leftMargin = ResUtils.getDimension(R.dimen.alice_text_result_layout_margin_left_with_image);
                        }
                        // The mask shows only when the text exceeds the five lines that fit;
                        // otherwise the scrollbar is turned off.
                        if (mLineCount > 5) {
                            mTextMask.setVisibility(View.VISIBLE);
                        } else {
                            mTextScroller.setVerticalScrollBarEnabled(false);
                        }
                        mTextLayout.requestLayout();

                        // Uses the text view's width as laid out by this pass.
                        analysisText(mTextContent, mTextView.getWidth());
                        AppLog.d(TAG, "mNewLineIndexList = " + String.valueOf(mNewLineIndexList));
                    }
                    return true;
                }
            });
            mTextView.setText(mTextContent);
        }
    }

    // Records the end index of each line the text breaks into at the given width.
    private void analysisText(String text, int width) {
        if(!TextUtils.isEmpty(text)) {
            int index = 0;
            while(text.length() > 0) {
                // indexTemp is the next line's length as measured by StrUtils with the view's
                // paint, and index accumulates it. For example, lines of 10 and 7 characters give
                // [10, 17].
                int indexTemp = StrUtils.getFixedLengthString(text, mTextView.getPaint(), width, '\n');
                index+=indexTemp;
                mNewLineIndexList.add(index);
                text = text.substring(indexTemp);
            }
        }
    }

    public boolean onKeyUp() {
        // Refuses while throttled or already at the top, returning false so the caller can handle
        // the key itself.
        if (isProcessingKeyEvent || mCurrentLine == 0) {
            return false;
        }
        isProcessingKeyEvent = true;
        mCurrentLine--;
        mTextScroller.smoothScrollBy(0, -mTextView.getLineHeight());
        AppLog.d(TAG, "key up: mCurrentLine = " + mCurrentLine);
        // After moving up, lines remain below, so the mask is shown again.
        mTextMask.setVisibility(View.VISIBLE);

        Message msg = mHandler.obtainMessage();
        msg.what = MSG_RESET_PROCESSING_KEY;
        mHandler.sendMessageDelayed(msg, 250);
        return true;
    }

    public boolean onKeyDown() {
        // Moving down is allowed only while more than five lines remain from the current line.
        // With 8 lines it is allowed at mCurrentLine 0, 1 and 2, and refused at 3, where exactly 5
        // remain.
        if (isProcessingKeyEvent || mLineCount <= 5 || (mLineCount - mCurrentLine) <= 5) {
            return false;
        }
        isProcessingKeyEvent = true;
        mCurrentLine++;
        AppLog.d(TAG, "key down: mCurrentLine = " + mCurrentLine);
        mTextScroller.smoothScrollBy(0, mTextView.getLineHeight());
        // Hides the mask once the last five lines fill the view.
        if ((mLineCount - mCurrentLine) <= 5) {
            mTextMask.setVisibility(View.GONE);
        } else {
            mTextMask.setVisibility(View.VISIBLE);
        }
        // Re-enables key handling after 250 ms.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_RESET_PROCESSING_KEY;
        mHandler.sendMessageDelayed(msg, 250);
        return true;
    }

    public void destroyAllView() {
        // Removes the child views, then asks CoreManager to stop text-to-speech.
        removeAllViews();
        CoreManager coreManager = CoreManager.getCoreManager();
        coreManager.onProcessStopTTS();
    }
}
