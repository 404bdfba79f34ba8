/*
 * Marquee text view that reveals its text one character at a time. A Handler re-posts itself until
 * the whole string is shown.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.utils.AppLog;

public class ProgressTextView extends MarqueeTextView {
	// reveals the text one char per DURATION_ANIMATION_VERBATIM ms
	String mText = "";
	int index = 0;
	private static final int DURATION_ANIMATION_VERBATIM = 30;
	private static final int MESSAGE_UPDATE_VERBATIM_TEXT = 10000;

	public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressTextView(Context context) {
		super(context);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_UPDATE_VERBATIM_TEXT: {
					AppLog.d("HQN", "MESSAGE_UPDATE_VERBATIM_TEXT index = " + index);
					updateVerbatimText(mText);
				}
					break;
				default:
					break;
			}
		};
	};

	public void updateVerbatimText(String text) {
		// Null or empty text is ignored, leaving the current text and any pending tick as they
		// are.
		if (!TextUtils.isEmpty(text)) {
			int length;
			mText = text;
			length = mText.length();
			AppLog.d("HQN", "updateVerbatimText index = " + index + "length = " + length + " ;mText = " + mText);
			// Clamps index to the new length, so a shorter text shows in full at once. For
			// example, "abc" from index 0 shows "", "a", "ab", "abc", one step per tick, then
			// stops.
			index = index < length ? index : length;
			String show = mText.substring(0, index);
			setText(show);
			// Removing any pending tick first keeps at most one scheduled, so repeated calls don't
			// speed up the reveal.
			mHandler.removeMessages(MESSAGE_UPDATE_VERBATIM_TEXT);
			if (index < length) {
				index += 1;
				Message msg = Message.obtain();
				msg.what = MESSAGE_UPDATE_VERBATIM_TEXT;
				mHandler.sendMessageDelayed(msg, DURATION_ANIMATION_VERBATIM);
			}
		}
	}
}
