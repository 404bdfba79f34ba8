/*
 * Displays one takeout dish as a self-contained FrameLayout. Every constructor inflates the dish
 * layout into this view, caches its child views and prepares the image loader, so
 * updateTakeoutDishData works on any constructed instance. updateTakeoutDishData fills the cached
 * views from a DishItem: name, star level, sales, shop, delivery text, prices divided by 100, and
 * either a promotion tip or a struck-through price. It then requests the picture, and the private
 * listener writes the result into the image view.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.baseui.ImageLoader.ImageLoadParamCommon;
import com.yunos.tv.baseui.ImageLoader.ImageLoaderComponent;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoader;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoaderListener;
import com.yunos.tv.baseui.ImageLoader.LoadResultUtils;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.model.fullsearch.DishItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.StarLevelView;
import com.yunos.tv.utils.AppLog;

import java.util.List;

public class X1TakeoutDishView extends FrameLayout {
    private static final String TAG = "X1TakeoutDishView";
    protected Context mContext;

    protected IImageLoader mImageLoader = null;
    /**
     * One parameter object is reused for every load: init fixes its size, and each update replaces
     * its URL.
     */
    protected ImageLoadParamCommon mImageLoadParamHttp = null;

    /**
     * Child views are looked up once in init, so updates do not search the layout again.
     */
    private TextView mDishTitleTextView;
    private StarLevelView mStarLevelView;
    private TextView mSaleCountTextView;
    private TextView mShopNameTextView;
    private TextView mDistanceTextView;
    private TextView mProPriceTextView;
    private TextView mPriceTextView;
    private TextView mTipTextView;
    private LinearLayout mTipContainer;
    private ImageView mImageView;

    public X1TakeoutDishView(Context context) {
        super(context);
        init(context);
    }

    public X1TakeoutDishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X1TakeoutDishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this as the root attaches the layout's views to this FrameLayout, which is
     * why the findViewById calls below find them. The image loader is prepared last.
     */
    private void init(Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.speaker_result_takeout_dish_view, this);
        mDishTitleTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_title);
        mStarLevelView = (StarLevelView) findViewById(R.id.speaker_result_takeout_dish_star_level);
        mSaleCountTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_sale_count);
        mShopNameTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_shop_name);
        mDistanceTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_distance);
        mProPriceTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_proprice);
        mTipContainer = (LinearLayout) findViewById(R.id.speaker_result_takeout_dish_tip_container);
        mTipTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_tip);
        mPriceTextView = (TextView) findViewById(R.id.speaker_result_takeout_dish_price);
        mImageView = (ImageView) findViewById(R.id.speaker_result_takeout_dish_imageview);
        initImageLoader();
    }


    /**
     * Writes a loaded bitmap only into an ImageView, and only when the bitmap is present and not
     * recycled; otherwise the image is cleared to no drawable.
     */
    private IImageLoaderListener mImagLoadListenr = new IImageLoaderListener() {
        @Override
        public Bitmap processBitmap(View view, Bitmap bitmap, ImageLoadParamCommon imageLoadParamCommon) {
            return super.processBitmap(view, bitmap, imageLoadParamCommon);
        }

        @Override
        public void onLoadComplete(View view, LoadResultUtils resultUtils, ImageLoadParamCommon imageLoadParamCommon) {
            if (view instanceof ImageView) {
                try {
                    Bitmap bitmap = resultUtils.bitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        AppLog.d(TAG, "set getBitmap");
                        ((ImageView) view).setImageBitmap(bitmap);
                    } else {
                        AppLog.d(TAG, "set resultBitmap");
                        ((ImageView) view).setImageDrawable(null);
                    }
                } catch (Throwable e) {
                    // If setting the image throws, the bitmap is set once more when it is still
                    // usable, and the error is printed instead of being passed on to the loader.
                    AppLog.d(TAG, "Throwable e,set resultBitmap");
                    if(resultUtils.bitmap != null && !resultUtils.bitmap.isRecycled()){
                        ((ImageView) view).setImageBitmap(resultUtils.bitmap);
                    }
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLoadFail(View view, ImageLoadParamCommon imageLoadParamCommon) {
            super.onLoadFail(view, imageLoadParamCommon);
        }
    };

    private void initImageLoader() {
        // The loader comes from the ImageLoaderComponent singleton; the request parameters are
        // created afterwards.
        mImageLoader = ImageLoaderComponent.getInstance().getmImageLoader();
        initImageLoadParam();
    }

    /**
     * This method is protected, so a subclass may replace it. The size is read from the
     * result-image dimension resources.
     */
    protected void initImageLoadParam() {
        mImageLoadParamHttp = new ImageLoadParamCommon();
        mImageLoadParamHttp.setHeight(ResUtils.getDimension(R.dimen.x1_result_img_height));
        mImageLoadParamHttp.setWidth(ResUtils.getDimension(R.dimen.x1_result_img_width));
    }

    public void updateTakeoutDishData(DishItem dishItem){
        AppLog.d(TAG, "updateTakeoutDishData.");
        // A null item leaves every view unchanged.
        if (dishItem != null) {
            mDishTitleTextView.setText(dishItem.dishName);
            // The star text goes through parseStringToInt, so "4.5" sets level 9, and empty or
            // unparseable text sets -1.
            mStarLevelView.setLevel(parseStringToInt(dishItem.starLevel));

            int saleCount;
            // A negative sale count is shown as 0; the label and the number are joined by a
            // full-width colon.
            if(dishItem.saleCount < 0){
                saleCount = 0;
            }else{
                saleCount = dishItem.saleCount;
            }
            mSaleCountTextView.setText(ResUtils.getString(R.string.takeout_sale_count) + "：" + saleCount);
            mShopNameTextView.setText(ResUtils.getString(R.string.takeout_store_name) + "：" + dishItem.shopName);

            String distance = null;
            // Delivery time and distance each appear only when non-empty. When both are empty,
            // distance stays null and the text view is cleared.
            if (!TextUtils.isEmpty(dishItem.deliverTime) && !TextUtils.isEmpty(dishItem.distance)) {
                distance = String.format(ResUtils.getString(R.string.takeout_deliver_time_and_distance),
                        dishItem.deliverTime, dishItem.distance);
            } else if (!TextUtils.isEmpty(dishItem.deliverTime) && TextUtils.isEmpty(dishItem.distance)) {
                distance = String.format(ResUtils.getString(R.string.takeout_deliver_time), dishItem.deliverTime);
            } else if (TextUtils.isEmpty(dishItem.deliverTime) && !TextUtils.isEmpty(dishItem.distance)) {
                distance = String.format(ResUtils.getString(R.string.takeout_distance), dishItem.distance);
            }
            mDistanceTextView.setText(distance);

            // Prices are divided by 100 and printed as floats: a proPrice of 1250 shows "12.5",
            // and 1200 shows "12.0".
            mProPriceTextView.setText(String.valueOf(dishItem.proPrice / 100f));

            // Without a promotion, the first non-null activity of type 102 that has a description
            // supplies the tip, shown after one leading space, and the original price stays
            // hidden. If no activity qualifies, both the price and the tip area are hidden.
            if (!dishItem.isPromotion) {
                List<DishItem.DishActivity> dishActivity = dishItem.dishActivities;
                DishItem.DishActivity targetItemI = null;
                for (int i = 0; i < dishActivity.size(); i++) {
                    DishItem.DishActivity itemI = dishActivity.get(i);
                    if (itemI != null && itemI.type == 102) {
                        targetItemI = itemI;
                        break;
                    }
                }
                if (targetItemI != null && !TextUtils.isEmpty(targetItemI.description)) {
                    String tip = targetItemI.description;
                    tip = " " + tip;
                    mTipTextView.setText(tip);
                    mPriceTextView.setVisibility(View.INVISIBLE);
                    mTipTextView.setVisibility(View.VISIBLE);
                    mTipContainer.setVisibility(View.VISIBLE);
                } else {
                    mPriceTextView.setVisibility(View.INVISIBLE);
                    mTipTextView.setVisibility(View.INVISIBLE);
                    mTipContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                // With a promotion, the original price is shown struck through and the tip area is
                // hidden. OR-ing the flag keeps the other paint flags, so repeated updates leave
                // the same flags.
                mPriceTextView.setText(String.valueOf(dishItem.price / 100f));
                mPriceTextView.setPaintFlags(mPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mPriceTextView.setVisibility(View.VISIBLE);
                mTipTextView.setVisibility(View.INVISIBLE);
                mTipContainer.setVisibility(View.INVISIBLE);
            }

            String url = dishItem.pic;
            // Addresses without a scheme ("//host/...") get "http:"; http and https ones are kept.
            if(!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http")){
                url = "http:" + url;
            }
            mImageLoadParamHttp.setImageUrl(url);
            mImageLoader.loadImage(mImageView, mImagLoadListenr, mImageLoadParamHttp);

        }

    }

    /**
     * Detaches every child inflated by init; the cached fields still refer to those detached
     * views.
     */
    public void destroyAllView() {
        this.removeAllViews();
    }
    /**
     * Returns twice the parsed value, truncated toward zero: "3.7" gives 7 and "5" gives 10. Empty
     * text, or text that Float.valueOf rejects, returns -1, and the exception is printed.
     */
    private int parseStringToInt(String score){
        int level = -1;
        if(!TextUtils.isEmpty(score)){
            try{
                Float temp = Float.valueOf(score);
                if (temp != null) {
                    level = (int) (temp * 2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return level;
    }
}
