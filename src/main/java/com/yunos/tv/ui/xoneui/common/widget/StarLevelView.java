/*
 * Five-star rating row whose level counts half stars from 0 to 10. setLevel stores the value and
 * redraws by blanking all five stars, then filling the ones the level covers. Level 2n fills n
 * stars, and level 2n+1 fills n stars and half-fills the next one.
 */
package com.yunos.tv.ui.xoneui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yunos.tv.ui.xoneui.R;

public class StarLevelView extends LinearLayout {

    private ImageView view1;
    private ImageView view2;
    private ImageView view3;
    private ImageView view4;
    private ImageView view5;
    /**
     * Level in half-star units. It is not clamped, so getLevel returns whatever was last set, even
     * outside 0..10.
     */
    private int level = 0;
    private Context context;

    public StarLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public StarLevelView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Inflating with attachToRoot true returns this view itself, so the LinearLayout cast holds
     * and the stars are looked up among this view's children. If any of the five ids is missing,
     * findViewById returns null and later redraws throw NullPointerException.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.speaker_star_level_layout, this, true);
        view1 = (ImageView) layout.findViewById(R.id.star_level_item1);
        view2 = (ImageView) layout.findViewById(R.id.star_level_item2);
        view3 = (ImageView) layout.findViewById(R.id.star_level_item3);
        view4 = (ImageView) layout.findViewById(R.id.star_level_item4);
        view5 = (ImageView) layout.findViewById(R.id.star_level_item5);
    }

    private void onViewChange() {
        // Blanking first is needed because each case only paints lit stars. Without it, going from
        // 10 down to 3 would leave stars three to five full.
        resetViewLevel();
        // For example, level 7 gives three full stars and a half fourth star. A level outside
        // 0..10 matches no case, so all stars stay empty.
        switch (level) {
            case 0:
                break;
            case 1:
                view1.setBackgroundResource(R.drawable.star_half);
                break;
            case 2:
                view1.setBackgroundResource(R.drawable.star_full);
                break;
            case 3:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_half);
                break;
            case 4:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                break;
            case 5:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_half);
                break;
            case 6:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_full);
                break;
            case 7:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_full);
                view4.setBackgroundResource(R.drawable.star_half);
                break;
            case 8:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_full);
                view4.setBackgroundResource(R.drawable.star_full);
                break;
            case 9:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_full);
                view4.setBackgroundResource(R.drawable.star_full);
                view5.setBackgroundResource(R.drawable.star_half);
                break;
            case 10:
                view1.setBackgroundResource(R.drawable.star_full);
                view2.setBackgroundResource(R.drawable.star_full);
                view3.setBackgroundResource(R.drawable.star_full);
                view4.setBackgroundResource(R.drawable.star_full);
                view5.setBackgroundResource(R.drawable.star_full);
                break;
        }
    }

    /**
     * Stars are drawn as background resources, here and in every case, not as image sources.
     */
    private void resetViewLevel() {
        view1.setBackgroundResource(R.drawable.star_empty);
        view2.setBackgroundResource(R.drawable.star_empty);
        view3.setBackgroundResource(R.drawable.star_empty);
        view4.setBackgroundResource(R.drawable.star_empty);
        view5.setBackgroundResource(R.drawable.star_empty);
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Redraws immediately even if the level is unchanged. Call it on the UI thread, since it
     * touches the views.
     */
    public void setLevel(int level) {
        this.level = level;
        onViewChange();
    }
}
