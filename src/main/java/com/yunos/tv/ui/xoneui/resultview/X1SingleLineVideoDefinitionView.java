/*
 * Shows video definition choices as an X1ResultView subclass. It uses the ratio-or-definition row
 * layout with the definition item layout and sets mLeftMarginItem to 18. Only the first container
 * id is given; the other id getters return -1. refreshData marks the selected entry, writes its
 * title and shows a VIP icon when the item asks for one.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.VideoDefinitionItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class X1SingleLineVideoDefinitionView extends X1ResultView {

    public X1SingleLineVideoDefinitionView(Context context) {
        super(context, R.layout.speaker_search_result_ratio_or_definition, R.layout.speaker_result_video_definition_item);
        AppLog.d("X1ResultView","###X1SingleLineVideoDefinitionView");
        mLeftMarginItem = 18;
    }


    @Override
    protected int getViewIdContainerOne() {
        return R.id.container_one;
    }

    @Override
    protected int getViewIdContainerTwo() {
        return -1;
    }

    @Override
    protected int getViewIdContainerThree() {
        return -1;
    }

    @Override
    protected int getFocusViewId() {
        return -1;
    }

    @Override
    protected int getNumberViewId() {
        return -1;
    }

    @Override
    protected int getTipsViewId() {
        return -1;
    }

    @Override
    protected int getTitleViewId() {
        return -1;
    }



    @Override
    protected void refreshData(View view, BaseResultItem baseResultItem, int index) {
        // Null views, null items and items other than VideoDefinitionItem are left untouched, with
        // no log line.
        if(view == null || baseResultItem == null || (!(baseResultItem instanceof VideoDefinitionItem))){
            return ;
        }

        VideoDefinitionItem item = (VideoDefinitionItem)baseResultItem;

        if(item.isSelected){
            TextView select_index_tx = (TextView) view.findViewById(R.id.select_index_tx);
            select_index_tx.setVisibility(View.VISIBLE);
        }

        TextView difinitionTx = (TextView) view.findViewById(R.id.difinition_title);

        // An empty title leaves the text already in the definition view.
        if(!TextUtils.isEmpty(item.title)){
            difinitionTx.setText(item.title);
        }

        if(item.needVipTip){
            ImageView vipImage = (ImageView)view.findViewById(R.id.vip_icon);
            vipImage.setVisibility(View.VISIBLE);
        }
    }

}
