/*
 * Shows film news search results as an X1ResultView subclass that uses the single-line row layout
 * with the film news item layout and sets mOnelineSize to 3. Only the first container id is
 * supplied; the other id getters return 0. refreshData fills one item view from a FilmNewsItem:
 * the title, a subtitle built from country and duration, the actor list, an optional score and the
 * poster image.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.FilmNewsItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.utils.AppLog;

public class X1SingleLineFilmNewsView extends X1ResultView {

    public X1SingleLineFilmNewsView(Context context){
        super(context, R.layout.speaker_search_result_single_line, R.layout.speaker_result_film_news_item);
        mOnelineSize = 3;
    }

    @Override
    protected int getViewIdContainerOne() {
        return R.id.container_one;
    }

    @Override
    protected int getViewIdContainerTwo() {
        return 0;
    }

    @Override
    protected int getViewIdContainerThree() {
        return 0;
    }

    @Override
    protected int getFocusViewId() {
        return 0;
    }

    @Override
    protected int getNumberViewId() {
        return 0;
    }

    @Override
    protected int getTipsViewId() {
        return 0;
    }

    @Override
    protected int getTitleViewId() {
        return 0;
    }

    @Override
    protected void refreshData(View view, BaseResultItem baseResultItem, int index) {
        AppLog.d("X1ResultView","refreshData, baseResultItem instanceof FilmNewsItem is "+(baseResultItem instanceof FilmNewsItem));
        // Returns without touching the view for a null view, a null item or an item of any other
        // type.
        if(view == null || baseResultItem == null || (!(baseResultItem instanceof FilmNewsItem))){
            return ;
        }

        FilmNewsItem item = (FilmNewsItem) baseResultItem;

        TextView title = (TextView)view.findViewById(R.id.film_news_title);
        title.setText(item.title);

        TextView subTitle = (TextView)view.findViewById(R.id.film_news_subtitle);
        String country = null;
        String target = item.country;
        // Countries arrive joined by "#;#". Only the first one is shown, and the number of entries
        // decides the wording. "USA#;#UK" gives country "USA" with two entries, "USA" gives one
        // entry, and "" splits into one empty entry that is turned into null.
        String[] countrys = target.split("#;#");
        if(countrys != null && countrys.length > 0){
            country = countrys[0];
            if(TextUtils.isEmpty(country)){
                country = null;
            }
        }
        String minute = String.valueOf(item.duration);
        String subTitleString = null;


        // There are three formats: several countries with minutes, one country with minutes, or
        // minutes alone when no first country is left. A leading separator, as in "#;#UK", also
        // leaves an empty first entry and so gives the minutes-only text.
        if(!TextUtils.isEmpty(country)){
            if(countrys.length > 1){
                subTitleString = String.format(ResUtils.getString(R.string.film_news_countrys_and_minute),country,minute);
            }else{
                subTitleString = String.format(ResUtils.getString(R.string.film_news_country_and_minute),country,minute);
            }
        }else{
            subTitleString = String.format(ResUtils.getString(R.string.film_news_minute),minute);
        }
        subTitle.setText(subTitleString);

        TextView actor = (TextView)view.findViewById(R.id.film_news_actor);
        String target2 = item.actor;
        // Actors use the same separator and are shown joined by slashes: "A#;#B" becomes "A / B"
        // before it is placed into the actor format string.
        String target3 = target2.replace("#;#"," / ");
        String actorString = String.format(ResUtils.getString(R.string.film_news_actor),target3);
        actor.setText(actorString);


        TextView scoreTitle = (TextView)view.findViewById(R.id.film_news_score_title);
        TextView score = (TextView)view.findViewById(R.id.film_news_score);
        String scoreString = item.score;
        // An empty score, or a zero written as "0" or "0.0", hides both the label and the value
        // with INVISIBLE, which keeps their space in the row. Any other text is shown as given.
        if(TextUtils.isEmpty(scoreString) || "0.0".equals(scoreString) || "0".equals(scoreString)){
            scoreTitle.setVisibility(View.INVISIBLE);
            score.setVisibility(View.INVISIBLE);
        }else{
            score.setText(item.score);
        }

        ImageView movieImg = (ImageView)view.findViewById(R.id.film_news_imageview);
        mImageLoadParamHttp.setImageUrl(item.pic);
        // The placeholder goes in first so the view does not show an earlier poster while this one
        // loads.
        movieImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.x1_default_item));
        mImageLoader.loadImage(movieImg, mImagLoadListenr, mImageLoadParamHttp);

    }
}
