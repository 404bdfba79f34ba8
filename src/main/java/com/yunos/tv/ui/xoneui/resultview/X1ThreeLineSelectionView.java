/*
 * Shows selectable video items across the three containers of speaker_search_result_three_line.
 * The constructor uses playType to choose the item layout and the value of mOnelineSize, and it
 * adjusts the margins. As a subclass of X1ResultView it sets the inherited fields mItemLayoutResId
 * and mOnelineSize, and it overrides the view-id getters and refreshData to bind each item's
 * number, selected marker, title and subtitle. openCurrentSelectListIndex is the open path: it
 * reads the chosen item, notifies the result manager, and then sends the item's id to the ASR
 * callback registered for the foreground package.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obralix.view.MarqueeTextView;
import com.yunos.tv.alitvasr.IAliTVASRCallback;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.SubTitleItem;
import com.yunos.tv.kernel.model.fullsearch.VideoSelectionItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.result.X1ResultManager;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;

public class X1ThreeLineSelectionView extends X1ResultView {
    /**
     * The default item layout passed to super is replaced below. playType 2 uses the serial layout
     * with mOnelineSize 6 and applies x1_container_margin_left as the left margin of each
     * container and of the tips view that exists. playType 3 uses the shows layout with 3, and any
     * other value uses the default layout with 3.
     */
    public X1ThreeLineSelectionView(Context context , int playType) {
        super(context, R.layout.speaker_search_result_three_line, R.layout.speaker_result_selection_item);
        if(playType == 2){
            mItemLayoutResId = R.layout.speaker_result_selection_item_serial;
            mOnelineSize = 6;
            if(null != mContainerLayout){
                // The cast to FrameLayout.LayoutParams holds only while these containers sit
                // directly inside a FrameLayout in the inflated layout.
                FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams)mContainerLayout.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.x1_container_margin_left);
                mContainerLayout.setLayoutParams(layoutParams);
            }

            if(null != mContainerLayoutTwo){
                FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams)mContainerLayoutTwo.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.x1_container_margin_left);
                mContainerLayoutTwo.setLayoutParams(layoutParams);
            }

            if(null != mContainerLayoutThree){
                FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams)mContainerLayoutThree.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.x1_container_margin_left);
                mContainerLayoutThree.setLayoutParams(layoutParams);
            }

            // getTipsViewId here resolves to this class's override, so the tips view is looked up
            // as tips_text.
            TextView view = (TextView)this.findViewById(getTipsViewId());
            if(null != view){
                FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams)view.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.x1_container_margin_left);
                view.setLayoutParams(layoutParams);
            }
        }else if(playType == 3){
            mItemLayoutResId = R.layout.speaker_result_selection_item_shows;
            mOnelineSize = 3;
        }else {
            mItemLayoutResId = R.layout.speaker_result_selection_item;
            mOnelineSize = 3;
        }
    }


    @Override
    protected void refreshData(View item, BaseResultItem sub, int position) {
        AppLog.d("X1ResultView", "refreshData, baseResultItem instanceof SubTitleItem is "
                + (sub instanceof SubTitleItem));
        // A null item view, or data that is not a VideoSelectionItem, leaves the item untouched.
        if (null == item) {
            return;
        }

        if (sub == null || !(sub instanceof VideoSelectionItem)) {
            return;
        }
        VideoSelectionItem subTitle = (VideoSelectionItem) sub;
        TextView selectNumTx = (TextView) item.findViewById(R.id.number_tx);
        // The position is zero-based but shown one-based, so position 0 displays "1".
        selectNumTx.setText("" + (position + 1));

        TextView selectSelectedTx = (TextView) item.findViewById(R.id.selected_tx);
        // GONE rather than INVISIBLE, so an unselected item's marker takes up no space.
        if (subTitle.isSelected) {
            selectSelectedTx.setVisibility(View.VISIBLE);
        } else {
            selectSelectedTx.setVisibility(View.GONE);
        }

        MarqueeTextView selectTitleTx = (MarqueeTextView) item.findViewById(R.id.title);
        // The title is set only when it is non-empty and the view exists; otherwise the view keeps
        // the text it already had, and the same rule applies to the subtitle below.
        if (!TextUtils.isEmpty(subTitle.title) && null != selectTitleTx) {
            selectTitleTx.setTextGravity(0);
            selectTitleTx.setText(subTitle.title);
        }

        MarqueeTextView subTitleTx = (MarqueeTextView) item.findViewById(R.id.sub_title);
        if (!TextUtils.isEmpty(subTitle.subTitle) && null != subTitleTx) {
            subTitleTx.setTextGravity(0);
            subTitleTx.setText(subTitle.subTitle);
        }
    }

    /**
     * These getters return ids from the three-line layout and its item layouts; number_tx and
     * title are the same ids refreshData looks up directly.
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

    /**
     * The item is read before the result manager is notified, because that closes the dialog and
     * drops the data list. A non-SubTitleItem throws ClassCastException, which is caught, so this
     * returns false. A negative index also ends up returning false through the catch.
     */
    @Override
    protected boolean openCurrentSelectListIndex(int index) {

        // 打开
        if (mDataList.size() > index) {
            try {
                SubTitleItem titleItem = (SubTitleItem) mDataList.get(index);
                X1ResultManager resultManager = getResultManager();
                if (resultManager != null) {
                    resultManager.onResultProcessEndWithSec(index, true);
                }
                CoreManager coreManager = CoreManager.getCoreManager();
                String topActivityPackageName = AppUtils.getTopPackageName(mContext);
                // The callback is looked up by the package currently on top, so the command goes
                // to whichever app is in front; if none is registered, nothing is sent and the
                // method still returns true.
                IAliTVASRCallback iAliTVASRCallback = coreManager.getASRListenner(topActivityPackageName);
                if (null != iAliTVASRCallback) {
                    Bundle data = new Bundle();
                    // The "index" value is the item's itemId, not the list position passed in, and
                    // "type" is always "general".
                    data.putString("type", "general");
                    data.putString("index", titleItem.itemId);
                    iAliTVASRCallback.handleASRCommand(data);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
