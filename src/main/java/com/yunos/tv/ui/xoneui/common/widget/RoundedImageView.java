/*
 * Clips the ImageView's drawing to a rounded rectangle the size of the whole view, but only while
 * the flag is on and the radius is above zero. Both setters call invalidate, so a change shows on
 * the next draw.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, when asked to, clips its picture to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private boolean mNeedHandleRoundImage;
	private float mCornerRadius;
	/**
	 * The path and the rect are reused on every frame, so onDraw allocates nothing.
	 */
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNeedHandleRoundImage(boolean needHandleRoundImage) {
		mNeedHandleRoundImage = needHandleRoundImage;
		invalidate();
	}

	public void setCornerRadius(float cornerRadius) {
		mCornerRadius = cornerRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turning the flag on does nothing while the radius is 0 or negative.
		if (mNeedHandleRoundImage && mCornerRadius > 0) {
			// The path is rebuilt on each draw, so a change in view size is picked up without any
			// extra call.
			mRect.set(0, 0, getWidth(), getHeight());
			mClipPath.reset();
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
			// save and restore limit the clip to the image, so anything drawn on this canvas
			// afterwards is not cut.
			canvas.save();
			canvas.clipPath(mClipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
