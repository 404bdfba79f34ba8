/*
 * Background panel for a result area. It inflates its own layout into itself and starts hidden as
 * GONE, so it takes no layout space until show() makes it visible.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tv.ui.xoneui.R;

public class AliceResultBgView extends LinearLayout {

    public static final String TAG = "AliceResultBgView";
    public static final boolean enableWaveTranslate = false;

    public enum HeightEnum {
        LOW, NORMAL, HIGH
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private View mResultBg;
    private ImageView mResultBgbottom;

    private HeightEnum mCurrentHeight = HeightEnum.NORMAL;

    public AliceResultBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AliceResultBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public AliceResultBgView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor calls this. Inflating with this as root attaches the layout's children
     * directly to this LinearLayout, so findViewById on this view finds the bottom image.
     */
    private void initViews(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.alice_search_result_bg, this);
        // mResultBg is simply this view, so showing or hiding mResultBg shows or hides the whole
        // panel.
        mResultBg = this;
        mResultBg.setVisibility(View.GONE);
        mResultBgbottom = (ImageView) findViewById(R.id.search_result_bg_bottom);
    }

    public void setBgHeight(HeightEnum index){


    }

    public void show(){
        mResultBg.setVisibility(View.VISIBLE);
    }
}
