/*
 * Focus frame view whose only change to its base class is which focus bitmap it uses.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obralix.view.AliSmartViewFocusSquare;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.ui.xoneui.R;

public class AsrFocusView extends AliSmartViewFocusSquare {

	public AsrFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsrFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsrFocusView(Context context) {
		super(context);
	}

	/**
	 * Reads the global CacheConsants.mUIStyle on each call, so ALICE style gets focus_round and
	 * every other style gets newfocus.
	 */
	@Override
	protected int getFocusBitmapResId() {
		return CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE ? R.drawable.focus_round : R.drawable.newfocus;
	}
}
