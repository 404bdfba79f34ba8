/*
 * Key and value pair of text views taken from one inflated item layout. Its setters forward text,
 * size and colour to either the key view or the value view.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.ui.xoneui.R;

public class TakeoutOrderPriceView extends LinearLayout {

    private TextView keyTextView;
    private TextView valueTextView;
    private Context context;

    public TakeoutOrderPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public TakeoutOrderPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TakeoutOrderPriceView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * attachToRoot true makes inflate return this view, so the cast succeeds and both text views
     * are found among this view's children.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.speaker_result_takeout_order_item, this, true);
        keyTextView = (TextView) layout.findViewById(R.id.speaker_result_takeout_order_item_key);
        valueTextView = (TextView) layout.findViewById(R.id.speaker_result_takeout_order_item_value);
    }

    public void setkeyText(String text) {
        keyTextView.setText(text);
    }

    public void setValueText(String text) {
        valueTextView.setText(text);
    }

    /**
     * The int is passed to TextView.setTextSize(float), which reads it as a size in scaled pixels,
     * not a resource id. For example, 20 means 20 sp.
     */
    public void setKeyTextSize(int id) {
        keyTextView.setTextSize(id);
    }

    public void setValueTextSize(int id) {
        valueTextView.setTextSize(id);
    }

    /**
     * The int is used directly as an ARGB colour value, not resolved as a colour resource.
     */
    public void setKeyTextColor(int id) {
        keyTextView.setTextColor(id);
    }

    public void setValueTextColor(int id) {
        valueTextView.setTextColor(id);
    }
}
