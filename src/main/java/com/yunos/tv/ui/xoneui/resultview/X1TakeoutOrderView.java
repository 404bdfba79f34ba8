/*
 * Renders one takeout order inside a FrameLayout inflated from speaker_result_takeout_order_view.
 * It shows the dish name and price as a title row, the real total price, the address, the buyer's
 * name and mobile, and a vertical list of price-detail rows. All three constructors go through
 * init, which binds the child views and then prepares an image loader and its size parameters.
 * updateTakeoutOrderData fills everything from an OrderItem, building up to five price rows and
 * merging any extra details into the fifth with calculateAdd. destroyAllView clears those rows and
 * the inflated layout.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.yunos.tv.kernel.model.fullsearch.OrderItem;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.TakeoutOrderPriceView;
import com.yunos.tv.utils.AppLog;

import java.math.BigDecimal;
import java.util.List;

public class X1TakeoutOrderView extends FrameLayout {
    private static final String TAG = "X1TakeoutOrderView";

    /**
     * Kept so updateTakeoutOrderData can construct new TakeoutOrderPriceView rows with the same
     * context.
     */
    protected Context mContext;

    private TakeoutOrderPriceView mTitlePriceView;

    private TextView mRealPriceTextView;
    private LinearLayout mPriceContainer;

    private TextView mAddressTextView;
    private TextView mUserTextView;
    private TextView mMobileTextView;

    /**
     * 图片加载接口
     */
    protected IImageLoader mImageLoader = null;

    /**
     * 图片加载设置
     */
    protected ImageLoadParamCommon mImageLoadParamHttp = null;

    public X1TakeoutOrderView(Context context) {
        super(context);
        init(context);
    }

    public X1TakeoutOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public X1TakeoutOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root, so every findViewById below must come
     * after the inflate; an id absent from that layout leaves its field null.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.speaker_result_takeout_order_view, this);

        mTitlePriceView = (TakeoutOrderPriceView) findViewById(R.id.speaker_result_takeout_order_title);

        mRealPriceTextView = (TextView) findViewById(R.id.speaker_result_takeout_order_total_price_value);
        mPriceContainer = (LinearLayout) findViewById(R.id.speaker_result_takeout_order_price_container);

        mAddressTextView = (TextView) findViewById(R.id.speaker_result_takeout_order_address);
        mUserTextView = (TextView) findViewById(R.id.speaker_result_takeout_order_user);
        mMobileTextView = (TextView) findViewById(R.id.speaker_result_takeout_order_mobile);

        initImageLoader();
    }

    private void initImageLoader() {
        // The loader comes from the ImageLoaderComponent singleton, and the size parameters are
        // built right after it, so both are ready once construction ends.
        mImageLoader = ImageLoaderComponent.getInstance().getmImageLoader();
        initImageLoadParam();
    }

    /**
     * Protected so a subclass can replace the requested size; by default the width and height come
     * from the x1_result_img_width and x1_result_img_height dimensions.
     */
    protected void initImageLoadParam() {
        mImageLoadParamHttp = new ImageLoadParamCommon();
        mImageLoadParamHttp.setWidth(ResUtils.getDimension(R.dimen.x1_result_img_width));
        mImageLoadParamHttp.setHeight(ResUtils.getDimension(R.dimen.x1_result_img_height));
    }

    /**
     * Only onLoadComplete adds behaviour, and it acts only when the target is an ImageView; the
     * other two callbacks just call the superclass versions.
     */
    private IImageLoaderListener mImagLoadListenr = new IImageLoaderListener() {
        @Override
        public void onLoadFail(View view, ImageLoadParamCommon option) {
            super.onLoadFail(view, option);
        }

        @Override
        public Bitmap processBitmap(View view, Bitmap bitmap, ImageLoadParamCommon option) {
            return super.processBitmap(view, bitmap, option);
        }

        @Override
        public void onLoadComplete(View paramView, LoadResultUtils result, ImageLoadParamCommon param) {
            if (paramView instanceof ImageView) {
                try {
                    Bitmap cloneBitmap = result.bitmap;
                    if (cloneBitmap == null || cloneBitmap.isRecycled()) {
                        AppLog.d(TAG, "set resultBitmap");
                        ((ImageView) paramView).setImageBitmap(result.bitmap);
                    } else {
                        AppLog.d(TAG, "set getBitmap");
                        ((ImageView) paramView).setImageBitmap(cloneBitmap);
                    }
                } catch (Throwable e) {
                    // On any Throwable while setting the image, it retries with result.bitmap only
                    // if that bitmap is non-null and not recycled, and then prints the stack
                    // trace.
                    AppLog.d(TAG, "Throwable e,set resultBitmap");
                    if (result.bitmap != null && !result.bitmap.isRecycled()) {
                        ((ImageView) paramView).setImageBitmap(result.bitmap);
                    }
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Does nothing for a null item; otherwise it sets every text field and appends the price rows
     * to mPriceContainer, which destroyAllView empties.
     */
    public void updateTakeoutOrderData(OrderItem item) {
        AppLog.d(TAG, "updateTakeoutOrderData.");
        if (item != null) {
            mTitlePriceView.setkeyText(item.dishName);
            mTitlePriceView.setKeyTextColor(getResources().getColor(R.color.white));
            String price = item.price;
            // Every occurrence of takeout_money_icon_big is stripped and takeout_money_icon is put
            // in front, so a price that carries the big symbol and one without it both end up with
            // one takeout_money_icon prefix.
            price = price.replace(getResources().getString(R.string.takeout_money_icon_big), "");
            mTitlePriceView.setValueText(getResources().getString(R.string.takeout_money_icon) + price);
            mTitlePriceView.setKeyTextSize(getResources().getDimensionPixelSize(R.dimen.tui_text_size_18_sp));
            mTitlePriceView.setValueTextSize(getResources().getDimensionPixelSize(R.dimen.tui_text_size_18_sp));

            String realPrice = item.realPrice;
            realPrice = realPrice.replace(getResources().getString(R.string.takeout_money_icon_big), "");
            mRealPriceTextView.setText(getResources().getString(R.string.takeout_money_icon) + realPrice);

            // Parts are joined in the order province, city, area, street, address, with one space
            // between each.
            String address = item.province + " " + item.city + " " + item.area + " " + item.street + " " + item.address;
            mAddressTextView.setText(address);

            mUserTextView.setText(item.fullName);

            mMobileTextView.setText(item.mobile);

            List<OrderItem.PriceDetail> priceDetailList = item.priceDetailList;
            // An empty list adds no rows; five or fewer details map one-to-one to rows, and more
            // are folded as below.
            if (priceDetailList.size() > 0) {
                // 最多显示5条，超过5条的话，之后的内容折叠到第5条，并以+拼接title，value相加
                if (priceDetailList.size() <= 5) {
                    for (int i = 0; i < priceDetailList.size(); i++) {
                        TakeoutOrderPriceView priceItemView = new TakeoutOrderPriceView(mContext);
                        OrderItem.PriceDetail detail = priceDetailList.get(i);
                        String valueStr = detail.value;
                        // The sign test runs on the raw value before the symbol is stripped, so
                        // only a value whose first character is "-" gets
                        // full_search_item_price_with_rate_color; other rows keep the view's
                        // default value color.
                        if (!TextUtils.isEmpty(valueStr) && valueStr.startsWith("-")) {
                            priceItemView.setValueTextColor(getResources().getColor(
                                    R.color.full_search_item_price_with_rate_color));
                        }
                        valueStr = valueStr.replace(getResources().getString(R.string.takeout_money_icon_big), "");
                        priceItemView.setkeyText(detail.title);
                        priceItemView.setValueText(getResources().getString(R.string.takeout_money_icon) + valueStr);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        // LayoutParams margins are in pixels, so each row sits 11 pixels below the
                        // previous one.
                        lp.topMargin = 11;
                        mPriceContainer.addView(priceItemView, lp);
                    }
                } else {
                    // With more than five details the first four get their own rows; with seven
                    // details, indexes 0 to 3 are shown here and indexes 4 to 6 are merged into
                    // the fifth row.
                    for (int i = 0; i < 4; i++) {
                        TakeoutOrderPriceView priceItemView = new TakeoutOrderPriceView(mContext);
                        OrderItem.PriceDetail detail = priceDetailList.get(i);
                        String valueStr = detail.value;
                        if (!TextUtils.isEmpty(valueStr) && valueStr.startsWith("-")) {
                            priceItemView.setValueTextColor(getResources().getColor(
                                    R.color.full_search_item_price_with_rate_color));
                        }
                        valueStr = valueStr.replace(getResources().getString(R.string.takeout_money_icon_big), "");
                        priceItemView.setkeyText(detail.title);
                        priceItemView.setValueText(getResources().getString(R.string.takeout_money_icon) + valueStr);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        lp.topMargin = 11;
                        mPriceContainer.addView(priceItemView, lp);
                    }

                    // "+" goes before every title except the first, so folded titles A, B and C
                    // become "A+B+C".
                    StringBuffer lastTitleStringBuffer = new StringBuffer();
                    // Starting at "0" makes the first calculateAdd return the first folded value;
                    // values "-2" then "1" go "0"+"-2" to "-2", then "-2"+"1" to "-1".
                    String lastResult = "0";
                    // 折叠最后一条
                    for (int i = 4; i < priceDetailList.size(); i++) {
                        if (lastTitleStringBuffer.length() > 0) {
                            lastTitleStringBuffer.append("+");
                        }
                        OrderItem.PriceDetail detail = priceDetailList.get(i);
                        AppLog.d(TAG, "updateTakeoutOrderData. priceDetail[" + i + "] = " + detail.toString());
                        lastTitleStringBuffer.append(detail.title);

                        String detailValue = detail.value;
                        detailValue = detailValue.replace(getResources().getString(R.string.takeout_money_icon_big), "");
                        // A value that fails to parse is skipped and adding continues from the
                        // running sum. So "3", "abc", "2" ends as "5".
                        lastResult = calculateAdd(lastResult, detailValue);
                    }

                    TakeoutOrderPriceView priceItemView = new TakeoutOrderPriceView(mContext);
                    priceItemView.setkeyText(lastTitleStringBuffer.toString());

                    // The sign is tested on the folded sum, so the "-1" above gets the rate color
                    // while a sum of "5" keeps the default.
                    if (!TextUtils.isEmpty(lastResult) && lastResult.startsWith("-")) {
                        priceItemView.setValueTextColor(getResources().getColor(
                                R.color.full_search_item_price_with_rate_color));
                    }
                    // Each folded value had the big symbol removed before it was added, so the sum
                    // carries no symbol and gets a single takeout_money_icon prefix here.
                    lastResult = getResources().getString(R.string.takeout_money_icon) + lastResult;
                    priceItemView.setValueText(lastResult);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.topMargin = 11;
                    mPriceContainer.addView(priceItemView, lp);
                }

            }

        }
    }

    /**
     * The price rows are removed first, then all inflated children; the fields still reference the
     * removed views afterwards.
     */
    public void destroyAllView() {
        if (mPriceContainer != null) {
            mPriceContainer.removeAllViews();
        }
        this.removeAllViews();
    }

    /**
     * A null or unparseable first argument returns "0.00". An unparseable second argument is
     * skipped and the first is returned. Otherwise the exact decimal sum is returned in plain
     * notation. "1.5"+"2" gives "3.5", "3"+"2" gives "5", and "0.1"+"0.2" gives "0.3".
     */
    public String calculateAdd(String a, String b) {
        AppLog.d(TAG, "calculateAdd. a = " + a + " ;b = " + b);
        String resultStr = "0.00";
        try {
            // Trimming lets padded values such as " 2.5 " parse.
            BigDecimal aD = new BigDecimal(a.trim());
            // Assigned before b is parsed, so a parse failure on b leaves a's plain form as the
            // result.
            resultStr = aD.toPlainString();
            BigDecimal bD = new BigDecimal(b.trim());
            resultStr = aD.add(bD).toPlainString();
        } catch (Exception e) {
            AppLog.d(TAG, "calculateAdd. parse failed: " + e);
        }

        AppLog.d(TAG, "calculateAdd. resultStr = " + resultStr);
        return resultStr;
    }
}
