/*
 * Displays a six-character payment code one character per TextView, using six views bound in init
 * from speaker_result_takeout_pay_view. updateTakeoutPayData splits the code by position, and
 * destroyAllView removes the inflated children.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class X1TakeoutPayView extends FrameLayout {
    private static final String TAG = "X1TakeoutOrderView";

    protected Context mContext;

    /**
     * mTextView1 through mTextView6 show code positions 0 through 5, in that order.
     */
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;
    private TextView mTextView4;
    private TextView mTextView5;
    private TextView mTextView6;

    public X1TakeoutPayView(Context context) {
        super(context);
        init(context);
    }

    public X1TakeoutPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X1TakeoutPayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.speaker_result_takeout_pay_view, this);

        mTextView1 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview1);
        mTextView2 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview2);
        mTextView3 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview3);
        mTextView4 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview4);
        mTextView5 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview5);
        mTextView6 = (TextView) findViewById(R.id.speaker_result_takeout_pay_textview6);
    }

    public void updateTakeoutPayData(String payCode) {
        // Only the code's length is logged, not the code itself, and a null code is logged as
        // length 0.
        AppLog.d(TAG, "updateTakeoutPayData. payCode length = " + (payCode == null ? 0 : payCode.length()));
        // Only a code of exactly six characters is shown; for null, empty or any other length, the
        // six views keep whatever they showed before. With "482913", views one to six show 4, 8,
        // 2, 9, 1 and 3.
        if (!TextUtils.isEmpty(payCode) && payCode.length() == 6) {
            mTextView1.setText(String.valueOf(payCode.charAt(0)));
            mTextView2.setText(String.valueOf(payCode.charAt(1)));
            mTextView3.setText(String.valueOf(payCode.charAt(2)));
            mTextView4.setText(String.valueOf(payCode.charAt(3)));
            mTextView5.setText(String.valueOf(payCode.charAt(4)));
            mTextView6.setText(String.valueOf(payCode.charAt(5)));
        }
    }

    public void destroyAllView() {
        this.removeAllViews();
    }
}
