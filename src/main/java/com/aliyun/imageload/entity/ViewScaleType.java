/*
 * Reduces a view's ImageView scale type to one of two strategies, FIT_INSIDE or CROP.
 */
package com.aliyun.imageload.entity;

import android.view.View;
import android.widget.ImageView;

/**
 *  策略,不是ImageView的ScaleType的简单映射
 *
 */
public enum ViewScaleType {
	FIT_INSIDE, // 按照大的一方进行缩放，某方向空余部分将显示Background
	CROP; // 按照小的一方进行缩放，某方向超出部分将被裁剪
	
	/**
	 * A view that is not an ImageView, null included, gets FIT_INSIDE; CENTER, MATRIX and any
	 * unlisted scale type give CROP.
	 */
	public static ViewScaleType fromImageView(View imageView) {
		ViewScaleType viewScaleType = ViewScaleType.FIT_INSIDE;
		if (imageView instanceof ImageView) {
			ImageView iv = (ImageView) imageView;
			switch (iv.getScaleType()) {
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_END:
			case FIT_START:
			case FIT_XY:
				viewScaleType = ViewScaleType.FIT_INSIDE;
				break;
			case CENTER_CROP:
			case MATRIX:
			case CENTER:
			default:
				viewScaleType = ViewScaleType.CROP;
			}

		}
		return viewScaleType;
	}
}
