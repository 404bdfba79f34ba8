/*
 * Image view that turns on corner rounding only when the global UI style is ALICE at construction
 * time.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.ui.xoneui.R;

public class AsrRoundedImageView extends RoundedImageView {

	public final static String TAG = "AsrRoundedImageView";

	public AsrRoundedImageView(Context context) {
		super(context);
		init();
	}

	public AsrRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AsrRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs once per instance from each constructor, so a later change of CacheConsants.mUIStyle
	 * does not alter views already built.
	 */
	private void init(){
		if(CacheConsants.mUIStyle== CacheConsants.UIStyle.ALICE) {
			setNeedHandleRoundImage(true);
			setCornerRadius(ResUtils.getDimension(R.dimen.alice_corner_radius));
		}
	}
}
