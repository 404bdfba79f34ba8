/*
 * Binds one search-result entry onto a video row view built by the X1ResultView base class, which
 * is given a row layout and this item layout. refreshData fills an item view with its position
 * number, title, subtitle, score, a colored label chosen by labelType, a progress bar and a poster
 * image. The poster goes through the base class's shared image loader after a default placeholder
 * is set. The small overrides give the base class the ids of the containers, focus, number, tips
 * and title views in those layouts. Null views, null items and items that are not SearchCommonItem
 * are left unchanged.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.SearchCommonItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class X1ResultVideoView extends X1ResultView {
	// 标签类型
	private static final int Label_Type_Month = 1; // 包月
	private static final int Label_Type_Blue = 2;
	private static final int Label_Type_Solo = 3; // 单点
	private static final int Label_Type_Member_Free = 4; // 会员免费
	private static final int Label_Type_Member_Coupon = 5; // 会员优惠

	public X1ResultVideoView(Context context) {
		super(context, R.layout.speaker_search_result_single_line, R.layout.speaker_result_video_item);
		// Set after the base constructor returns, as a pixel size read from the dimension
		// resource.
		mLeftMarginItem = context.getResources().getDimensionPixelSize(R.dimen.x1_video_margin_left);
	}

	public X1ResultVideoView(Context context, int mainLayout) {
		super(context, mainLayout, R.layout.speaker_result_video_item);
		mLeftMarginItem = context.getResources().getDimensionPixelSize(R.dimen.x1_video_margin_left);
	}

	@Override
	protected void refreshData(View view, BaseResultItem baseResultItem, int pos) {
		
		AppLog.d("X1ResultView","refreshData, baseResultItem instanceof SearchCommonItem is "+(baseResultItem instanceof SearchCommonItem));
		if (view != null && baseResultItem != null) {
			if (baseResultItem instanceof SearchCommonItem) {
				SearchCommonItem resultItem = (SearchCommonItem) baseResultItem;
				ImageView imageView = (ImageView) view.findViewById(R.id.result_img);
				TextView numberText = (TextView) view.findViewById(R.id.number_tx);
				// pos is zero-based and pos + 1 is added as an int before the string append, so
				// pos 2 shows "3".
				numberText.setText(pos + 1 + "");

				MarqueeTextView title = (MarqueeTextView) view.findViewById(R.id.title);
				if (!TextUtils.isEmpty(resultItem.title)) {
					title.setTextGravity(0);
					title.setText(resultItem.title);
				}

				MarqueeTextView tips = (MarqueeTextView) view.findViewById(R.id.tips);
				if (!TextUtils.isEmpty(resultItem.subTitle)) {
					tips.setVisibility(View.VISIBLE);
					tips.setText(resultItem.subTitle);
				} else {
					// GONE also removes the tips view from layout when the subtitle is null or
					// empty.
					tips.setVisibility(View.GONE);
				}

				TextView tx = (TextView) view.findViewById(R.id.score);
				if (!TextUtils.isEmpty(resultItem.score)) {
					tx.setText(resultItem.score);
				}

				// The label shows only when labelType maps to a drawable and labelName is
				// non-empty; otherwise the label, tips and progress bar are hidden. Title and score
				// are not cleared when data is missing, so those views keep their prior state.
				if (getlabelResourcesId(resultItem.labelType) != -1 && !TextUtils.isEmpty(resultItem.labelName)) {
					TextView lable = (TextView) view.findViewById(R.id.label_name);
					lable.setVisibility(View.VISIBLE);
					try {
						// If setting the background throws, the stack trace is printed and the
						// label still shows its text on its existing background.
						lable.setBackgroundResource(getlabelResourcesId(resultItem.labelType));
					} catch (Exception e) {
						e.printStackTrace();
					}
					lable.setText(resultItem.labelName);
				} else {
					view.findViewById(R.id.label_name).setVisibility(View.GONE);
				}

				// Only -1 hides the bar; any other value, including 0, shows it with that
				// progress.
				if (resultItem.progress != -1) {
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(resultItem.progress);
				} else {
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
				}

				// The shared load parameters get this item's URL right before loadImage, so the
				// call uses this row's URL.
				mImageLoadParamHttp.setImageUrl(resultItem.iconURL);
				// The placeholder goes in first so the view does not keep an earlier image while
				// the new one loads.
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.x1_default_item));
				mImageLoader.loadImage(imageView, mImagLoadListenr, mImageLoadParamHttp);
			}
		}
	}

	/**
	 * Maps types 1 and 3 to red, 2 to blue, 4 to green and 5 to gold; any other type returns -1,
	 * which refreshData treats as no label.
	 */
	public int getlabelResourcesId(int labelType) {
		int labelResoulureId = -1;
		switch (labelType) {
		case Label_Type_Month:
		case Label_Type_Solo:
			labelResoulureId = R.drawable.label_red;
			break;
		case Label_Type_Blue:
			labelResoulureId = R.drawable.label_blue;
			break;
		case Label_Type_Member_Free:
			labelResoulureId = R.drawable.label_green;
			break;

		case Label_Type_Member_Coupon:
			labelResoulureId = R.drawable.label_gold;
			break;
		default:
			break;
		}
		return labelResoulureId;
	}

	/**
	 * These overrides return ids from this class's layouts for the base class to look up.
	 */
	@Override
	protected int getViewIdContainerOne() {
		return R.id.container_one;
	}

	@Override
	protected int getViewIdContainerTwo() {
		return R.id.container_two;
	}

	@Override
	protected int getViewIdContainerThree() {
		return R.id.container_three;
	}

	@Override
	protected int getFocusViewId() {
		return R.id.focus_id;
	}

	@Override
	protected int getNumberViewId() {
		return R.id.number_tx;
	}

	@Override
	protected int getTipsViewId() {
		return R.id.tips_text;
	}

	@Override
	protected int getTitleViewId() {
		return R.id.title;
	}

}
