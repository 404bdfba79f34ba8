/*
 * Bottom bar for speech results with an animated indicator, a receive line that reveals text
 * character by character, and a response line that scrolls as a marquee. chanageTextAlpha marks
 * the current line by dimming the other to 25% opacity. reset blanks both lines and restarts the
 * reveal. setVisibility and setState are passed through to the animated indicator.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.lottieview.MyLottieView;
import com.yunos.tv.utils.AppLog;

public class BottomTitleBar extends RelativeLayout {

	private static final String TAG = "ButtomTitleBar";
	private Context mContext;
	private ProgressTextView mReceiveTx;

	private MarqueeTextView mResponseTx;
	private MyLottieView mMyLottieView;

	String mText = "";
	int index = 0;

	private static final float Alpha_Normal = 1.0f;
	private static final float Alpha_UnFocus = 0.25f;

	public BottomTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public BottomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BottomTitleBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Views are looked up only after inflating into this bar. Both text lines get the same marquee
	 * setup, and only the response line is set not to loop.
	 */
	private void init() {
		AppLog.d(TAG, "init start.");
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.bottom_dialog_titlebar, this);

		mMyLottieView = (MyLottieView) findViewById(R.id.lottieView);
		mReceiveTx = (ProgressTextView) findViewById(R.id.receive_tx);
		initMarqueeTextView(mReceiveTx);
		mResponseTx = (MarqueeTextView) findViewById(R.id.resopon_tx);
		initMarqueeTextView(mResponseTx);
		mResponseTx.setLoopPlaying(false);//需要loop可将此项打开
		mResponseTx.setAchorRight(66);
		
	}

	private void initMarqueeTextView(MarqueeTextView tv) {
		tv.setBottomMask(R.drawable.bottom_text_blur_bg);
		tv.setTextIntervel(getResources().getDimensionPixelSize(R.dimen.x1_text_intervel));
		tv.setTextGravity(0);
		tv.setMarquee(2.5f);
	}

	/**
	 * true means recognized speech is current, so receive is at full opacity and response at 0.25;
	 * false swaps the two.
	 */
	public void chanageTextAlpha(boolean asrReceive) {
		if (asrReceive) {
			if (mReceiveTx != null) {
				mReceiveTx.setAlpha(Alpha_Normal);
			}
			if (mResponseTx != null) {
				mResponseTx.setAlpha(Alpha_UnFocus);
			}
		} else {
			if (mReceiveTx != null) {
				mReceiveTx.setAlpha(Alpha_UnFocus);
			}
			if (mResponseTx != null) {
				mResponseTx.setAlpha(Alpha_Normal);
			}
		}
	}

	public void stopMarquee() {
		if (mReceiveTx != null) {
			mReceiveTx.stopMarquee();
		}
		if (mResponseTx != null) {
			mResponseTx.stopMarquee();
		}
	}

	/**
	 * Gravity is set back to 0 before each start, matching the setting applied in
	 * initMarqueeTextView.
	 */
	public void startMarquee() {
		if (mReceiveTx != null) {
			mReceiveTx.setTextGravity(0);
			mReceiveTx.startMarquee();
		}
		if (mResponseTx != null) {
			mResponseTx.setTextGravity(0);
			mResponseTx.startMarquee();
		}
	}

	/**
	 * Null text is ignored and the previous text stays. Unlike updateVerbatimText, this setter and
	 * updateReceiveTx show the whole text at once.
	 */
	public void updateResponText(String text) {
		if (mResponseTx != null && text != null) {
			mResponseTx.setText(text);
		}
	}

	public void updateReceiveTx(String text) {
		if (mReceiveTx != null && text != null) {
			mReceiveTx.setText(text);
		}
	}

	/**
	 * Brings the receive line to full opacity, then starts or continues the character-by-character
	 * reveal from ProgressTextView's current index.
	 */
	public void updateVerbatimText(String text) {
		if (mReceiveTx != null && text != null) {
			mReceiveTx.setAlpha(Alpha_Normal);
			mReceiveTx.updateVerbatimText(text);;
		}
	}

	public void reset() {
		AppLog.d(TAG, "reset.");
		String text = " ";
		if (mReceiveTx != null) {
			mReceiveTx.setText(text);
			// the next text is revealed again from its first character
			mReceiveTx.index = 0;
		}
		if (mResponseTx != null) {
			mResponseTx.setText(text);
		}
		index = 0;
	}

	/**
	 * Sets the indicator's own visibility as well as the bar's, so the indicator's flag follows
	 * the bar's state.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (mMyLottieView != null) {
			mMyLottieView.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	public void setState(int state) {
		if (mMyLottieView != null) {
			mMyLottieView.setState(state);
		}
	}

}
