/*
 * Shows a payment result as an icon plus one line of text, both inflated from
 * speaker_result_takeout_pay_status_view. updateTakeoutPayStatusData picks the success or failure
 * drawable and string from a single boolean, and destroyAllView removes the inflated children.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class X1TakeoutPayStatusView extends FrameLayout {
    private static final String TAG = "X1TakeoutPayStatusView";

    protected Context mContext;

    private ImageView mImageView;
    private TextView mTextView;

    public X1TakeoutPayStatusView(Context context) {
        super(context);
        init(context);
    }

    public X1TakeoutPayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X1TakeoutPayStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view must happen before the two findViewById calls that bind the
        // icon and text.
        inflater.inflate(R.layout.speaker_result_takeout_pay_status_view, this);

        mImageView = (ImageView) findViewById(R.id.speaker_result_takeout_pay_status_imageview);
        mTextView = (TextView) findViewById(R.id.speaker_result_takeout_pay_status_textview);
    }

    /**
     * true selects order_success with takeout_pay_success, and false selects order_failed with
     * takeout_pay_failed; both branches set both views, so a later call fully replaces an earlier
     * result.
     */
    public void updateTakeoutPayStatusData(boolean status) {
        AppLog.d(TAG, "updateTakeoutPayStatusData. status = " + status);
        if (status) {
            // 支付成功。
            mImageView.setImageResource(R.drawable.order_success);
            mTextView.setText(ResUtils.getString(R.string.takeout_pay_success));
        } else {
            // 支付失败。
            mImageView.setImageResource(R.drawable.order_failed);
            mTextView.setText(ResUtils.getString(R.string.takeout_pay_failed));
        }
    }

    public void destroyAllView() {
        this.removeAllViews();
    }
}
