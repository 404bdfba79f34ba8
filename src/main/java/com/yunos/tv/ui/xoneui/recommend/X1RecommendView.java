/*
 * Builds a vertical layout in code: a title TextView above two horizontal rows that
 * updateSceneTipInfo fills. Each card is a TextView with a fixed size in dp, a background chosen
 * by position from BIG_BG or SMALL_BG, and the tip text. Each update clears and rebuilds both
 * rows. setFirstGuide only switches the title string.
 */
package com.yunos.tv.ui.xoneui.recommend;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.cachemanager.model.SceneTipInfo;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.SysUtils;

import java.util.List;

/**
 * The "what you can say" guide: a heading, then a row of big cards and a row of small cards, each
 * showing one scene tip on its guide picture. Right after pairing (first guide) the heading
 * greets the new speaker.
 */
public class X1RecommendView extends LinearLayout {

    /**
     * The lengths of these arrays cap the cards per row: 2 big and 5 small. Card i takes
     * background i.
     */
    private static final int[] BIG_BG = { R.drawable.guide_big_1, R.drawable.guide_big_2 };
    private static final int[] SMALL_BG = { R.drawable.guide_small_1, R.drawable.guide_small_2,
            R.drawable.guide_small_3, R.drawable.guide_small_4, R.drawable.guide_small_5 };

    private final TextView mTitle;
    private final LinearLayout mBigRow;
    private final LinearLayout mSmallRow;

    public X1RecommendView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The side padding is 80 dp and the top padding is 24 dp, with none at the bottom.
        int margin = SysUtils.dip2px(context, 80);
        setPadding(margin, SysUtils.dip2px(context, 24), margin, 0);
        mTitle = newText(22);
        mTitle.setText(R.string.asr_no_question_error_text_x1_recommend);
        addView(mTitle);
        mBigRow = new LinearLayout(context);
        mSmallRow = new LinearLayout(context);
        addView(mBigRow);
        addView(mSmallRow);
    }

    public void setFirstGuide(boolean firstGuide) {
        mTitle.setText(firstGuide ? R.string.grant_connect_success_tips : R.string.asr_no_question_error_text_x1_recommend);
    }

    /**
     * Shows at most 2 big and 5 small tips, replacing the ones shown before; null lists show none.
     */
    public void updateSceneTipInfo(List<SceneTipInfo> bigInfos, List<SceneTipInfo> smallInfos) {
        // Big cards are 360 by 120 dp with 26 sp text; small cards are 200 by 80 dp with 18 sp
        // text.
        fillRow(mBigRow, bigInfos, BIG_BG, 360, 120, 26);
        fillRow(mSmallRow, smallInfos, SMALL_BG, 200, 80, 18);
    }

    private void fillRow(LinearLayout row, List<SceneTipInfo> infos, int[] backgrounds, int widthDp, int heightDp, int textSp) {
        row.removeAllViews();
        // For example, 7 small tips give min(7, 5) = 5 cards, and a null list gives 0, which
        // leaves the row just emptied.
        int count = infos == null ? 0 : Math.min(infos.size(), backgrounds.length);
        for (int i = 0; i < count; i++) {
            TextView card = newText(textSp);
            card.setGravity(Gravity.CENTER);
            card.setBackgroundResource(backgrounds[i]);
            card.setText(infos.get(i).getTip());
            // dip2px rounds the size: at a density of 1.5, 360 dp becomes 360 × 1.5 + 0.5 = 540.5,
            // which is cut to 540 px.
            LayoutParams lp = new LayoutParams(SysUtils.dip2px(getContext(), widthDp), SysUtils.dip2px(getContext(), heightDp));
            // Every card, the last one included, keeps a right margin of 16 dp.
            lp.topMargin = SysUtils.dip2px(getContext(), 16);
            lp.rightMargin = SysUtils.dip2px(getContext(), 16);
            row.addView(card, lp);
        }
    }

    private TextView newText(int sp) {
        TextView text = new TextView(getContext());
        text.setTextColor(getResources().getColor(R.color.white));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return text;
    }

    /**
     * This detaches the title and both rows; later updateSceneTipInfo calls still fill the
     * detached rows, so nothing new shows.
     */
    public void destroyAllView() {
        removeAllViews();
    }
}
