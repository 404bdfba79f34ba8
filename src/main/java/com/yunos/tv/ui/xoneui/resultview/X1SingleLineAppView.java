/*
 * Shows app search results as an X1ResultView subclass. The constructor passes the single-line row
 * layout and the app item layout, and the id getters name the container, focus, number, tips and
 * title views inside them. refreshData turns one SearchAppItem into an item view: a 1-based
 * position number, the title, an installed tag, a star rating and the icon, which is requested
 * from the inherited image loader after a placeholder is set.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.SearchAppItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.AsrRoundedImageView;
import com.yunos.tv.ui.xoneui.common.widget.RotateTextView;
import com.yunos.tv.utils.AppLog;

public class X1SingleLineAppView extends X1ResultView {
    protected static final String TAG = "X1SingleLineAppView";

    public X1SingleLineAppView(Context context) {
        super(context, R.layout.speaker_search_result_single_line, R.layout.speaker_result_app_item);
    }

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
        return R.id.speaker_result_app_item_name;
    }

    @Override
    protected void refreshData(View view, BaseResultItem baseResultItem, int index) {
        AppLog.d(TAG,"refreshData, baseResultItem instanceof SearchAppItem is "+(baseResultItem instanceof SearchAppItem));
        // Returns early for a null view, a null item or any item that is not a SearchAppItem, so
        // mixed result types never reach the cast below.
        if(view == null || baseResultItem == null || (!(baseResultItem instanceof SearchAppItem))){
            return ;
        }
        SearchAppItem item = (SearchAppItem) baseResultItem;

        AsrRoundedImageView movieImg = (AsrRoundedImageView)view.findViewById(R.id.speaker_result_app_item_iv_poster);

        TextView numberTx = (TextView) view.findViewById(R.id.number_tx);
        // Positions are shown 1-based: index 0 displays "1".
        numberTx.setText(""+(index+1));

        MarqueeTextView title = (MarqueeTextView) view.findViewById(R.id.speaker_result_app_item_name);
        // An empty title leaves whatever text the view already had; the gravity is reset each time
        // a title is written.
        if(!TextUtils.isEmpty(item.title)){
            title.setTextGravity(0);
            title.setText(item.title);
        }

        RotateTextView tip = (RotateTextView)view.findViewById(R.id.speaker_result_app_item_tip);
        String tipString = null;
        // Only appType 1 yields a tag, the installed string. For every other value tipString stays
        // null, and the tag view below is removed with GONE.
        if(item.appType == 1){
            tipString = ResUtils.getString(R.string.full_search_app_item_installed);
        }else if(item.appType == 2){
        }
        if(!TextUtils.isEmpty(tipString)){
            tip.setText(tipString);
            tip.setVisibility(View.VISIBLE);
        }else{
            tip.setVisibility(View.GONE);
        }

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.speaker_result_app_item_ratingbar);
        if(ratingBar != null){
            // A negative score hides the bar; any score of 0 or more is passed to setRating as it
            // is.
            if(item.score < 0){
                ratingBar.setVisibility(View.GONE);
            }else{
                ratingBar.setRating(item.score);
                ratingBar.setVisibility(View.VISIBLE);
            }
        }

        String iconURL = item.iconURL;
        AppLog.d(TAG,"refreshData. iconURL = "+iconURL);
        // mImageLoadParamHttp is one object reused for every item, so its URL is overwritten right
        // before each load request.
        mImageLoadParamHttp.setImageUrl(iconURL);
        // The placeholder is set before the request so a reused view does not keep the previous
        // item's icon while this one loads.
        movieImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.x1_default_item));
        mImageLoader.loadImage(movieImg, mImagLoadListenr, mImageLoadParamHttp);
    }

}
