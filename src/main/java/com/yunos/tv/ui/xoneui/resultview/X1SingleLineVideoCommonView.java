/*
 * Shows generic video search results as an X1ResultView subclass built from the single-line row
 * layout and the common item layout. Its id getters name the container, focus, number, tips and
 * title views. refreshData maps one SearchCommonItem onto an item view. The optional parts use -1
 * as a sentinel, for both the label resource and the progress, to decide whether the label and the
 * progress bar are shown or removed.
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

/**
 * 通用结构的 X1ResultView 节目名称、描述、 标签、（可选）评分、（可选）进度条
 */
public class X1SingleLineVideoCommonView extends X1ResultView {
    public X1SingleLineVideoCommonView(Context context) {
        super(context, R.layout.speaker_search_result_single_line, R.layout.speaker_result_common_item);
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
        return R.id.title;
    }



    @Override
    protected void refreshData(View view, BaseResultItem baseResultItem, int index) {
        AppLog.d("X1ResultView",
                "refreshData, baseResultItem instanceof SearchCommonItem is "
                        + (baseResultItem instanceof SearchCommonItem));
        // Items that are null or not a SearchCommonItem are skipped, and the view is left as it
        // was.
        if (view == null || baseResultItem == null || (!(baseResultItem instanceof SearchCommonItem))) {
            return;
        }
        SearchCommonItem item = (SearchCommonItem)baseResultItem;

        ImageView movieImg = (ImageView)view.findViewById(R.id.result_img);
        TextView numberTx = (TextView) view.findViewById(R.id.number_tx);
        // The position is 1-based: index 4 shows "5".
        numberTx.setText(""+(index+1));
        MarqueeTextView title = (MarqueeTextView) view.findViewById(R.id.title);

        if(!TextUtils.isEmpty(item.title)){
            title.setTextGravity(0);
            title.setText(item.title);
        }

        MarqueeTextView tips = (MarqueeTextView) view.findViewById(R.id.tips);
        // The title, subtitle and score are written only when non-empty, so an empty value keeps
        // whatever text the view held before.
        if(!TextUtils.isEmpty(item.subTitle)){
            tips.setTextGravity(0);
            tips.setText(item.subTitle);
        }

        TextView score = (TextView) view.findViewById(R.id.score);
        if(!TextUtils.isEmpty(item.score)){
            score.setText(item.score);
        }

        // The label needs both a resource id other than -1 and a non-empty name; if either is
        // missing, the label is removed with GONE.
        if(item.labelResourcesId != -1 && !TextUtils.isEmpty(item.labelName)){
            TextView labeltx = (TextView)view.findViewById(R.id.label_name);
            labeltx.setVisibility(View.VISIBLE);
            // A bad background resource id is caught and printed, and the label text is still set
            // afterwards.
            try{
                labeltx.setBackgroundResource(item.labelResourcesId);
            }catch (Exception e){
                e.printStackTrace();
            }
            labeltx.setText(item.labelName);
        }else{
            view.findViewById(R.id.label_name).setVisibility(View.GONE);
        }

        // A progress of -1 removes the bar; any other value is passed to setProgress, so 40 fills
        // the bar to 40 of its maximum.
        if(item.progress != -1){
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(item.progress);
        }else{
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

        // The reused load parameters receive this item's URL, and the placeholder is set before
        // the request so an earlier image never lingers.
        mImageLoadParamHttp.setImageUrl(item.iconURL);
        movieImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.x1_default_item));
        mImageLoader.loadImage(movieImg, mImagLoadListenr, mImageLoadParamHttp);
    }

}
