/*
 * Builds a floating weather result panel from a RawWeatherData object, showing the current
 * conditions for the first forecast day and up to four further days in a row of prediction slots.
 * The constructor inflates the layout into this view, looks up every child view once in initViews,
 * and then fills them in updateContent. Lookup tables translate weather type codes, air quality
 * levels and wind directions from the data into drawable and string resource ids. The date helpers
 * parse yyyyMMdd strings into a day of month and a weekday name. On detach the prediction view
 * holders drop their view references.
 */
package com.yunos.tv.ui.xoneui.resultview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.weather.ForecastWeather;
import com.yunos.tv.kernel.model.weather.FutureWeather;
import com.yunos.tv.kernel.model.weather.RawWeatherData;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.widget.AliceResultBgView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.StrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LinearLayout that acts as the root for the inflated layout. The fields are populated once by
 * initViews and read by updateContent, so updateContent must not run before initViews.
 */
public class X1WeatherSearchResultFloatView extends LinearLayout {
    private static final String TAG = "WeatherSearchResultFloatView";
    private LayoutInflater mInflater;
    private Context mContext;
    private AliceResultBgView mAliceBgView;
    private FrameLayout mFrameLayout;
    private TextView mWeatherTitle;
    private TextView mTitleLocation;
    private ImageView mMainIcon;
    private TextView mMainWeek;
    private TextView mMainDaily;
    private TextView mMainPmValue;
    private TextView mMainTemperature;
    private TextView mMainTemperatureRange;
    private TextView mMainDesc;
    private TextView mHumidity;
    private TextView mHumidityTitle;
    private TextView mMainWind;
    private ImageView mMainAirQualityIcon;

    /**
     * Holds one holder per entry of mPredictionViewId, in that order, so holder k and slot id k
     * refer to the same view.
     */
    private ArrayList<PredictionViewHolder> mPredictionItems = new ArrayList<PredictionViewHolder>();
    /**
     * Four prediction slots. This length limits how many forecast days updateContent will draw: a
     * list of at most five entries fills them, because entry 0 is shown in the main area.
     */
    private static int[] mPredictionViewId = { R.id.weather_prediction_item1, R.id.weather_prediction_item2,
            R.id.weather_prediction_item3, R.id.weather_prediction_item4,};

    /**
     * Keys are exactly the strings that getAirQuality returns, so a lookup with its result always
     * finds a drawable. These maps are declared with raw types, so every lookup needs an explicit
     * cast to Integer.
     */
    private Map todayAirQualityImages = new HashMap<String, Integer>() {
        {
            put("poor", R.drawable.today_air_quality_poor);
            put("moderate", R.drawable.today_air_quality_moderate);
            put("good", R.drawable.today_air_quality_good);
            put("excellent", R.drawable.today_air_quality_excellent);
        }
    };

    /**
     * Maps the weather_type string of a FutureWeather to an icon drawable id. Several codes share
     * one icon. Callers fall back to ic_weather_defort when a code is missing.
     */
    private Map weatherImageMap = new HashMap<String, Integer>() {
        {
            put("000", R.drawable.ic_weather_sunny);
            put("100", R.drawable.ic_weather_cloudy);
            put("101", R.drawable.ic_weather_overcast);
            put("200", R.drawable.ic_weather_lightrain);
            put("201", R.drawable.ic_weather_lightrain);
            put("202", R.drawable.ic_weather_lightrain);
            put("203", R.drawable.ic_weather_moderaterain);
            put("204", R.drawable.ic_weather_moderaterain);
            put("205", R.drawable.ic_weather_heavyrain);
            put("206", R.drawable.ic_weather_heavyrain);
            put("207", R.drawable.ic_weather_heavyrain);
            put("208", R.drawable.ic_weather_heavyrain);
            put("209", R.drawable.ic_weather_heavyrain);
            put("210", R.drawable.ic_weather_heavyrain);
            put("211", R.drawable.ic_weather_heavyrain);
            put("212", R.drawable.ic_weather_shower);
            put("213", R.drawable.ic_weather_thunderstorm);
            put("214", R.drawable.ic_weather_sleet);
            put("215", R.drawable.ic_weather_thundershower);
            put("300", R.drawable.ic_weather_lightsnow);
            put("301", R.drawable.ic_weather_sleet);
            put("302", R.drawable.ic_weather_snowflurry);
            put("303", R.drawable.ic_weather_lightsnow);
            put("304", R.drawable.ic_weather_lightsnow);
            put("305", R.drawable.ic_weather_moderatesnow);
            put("306", R.drawable.ic_weather_moderatesnow);
            put("307", R.drawable.ic_weather_heavysnow);
            put("308", R.drawable.ic_weather_heavysnow);
            put("309", R.drawable.ic_weather_heavysnow);
            put("400", R.drawable.ic_weather_fogs);
            put("500", R.drawable.ic_weather_haze);
            put("501", R.drawable.ic_weather_haze);
            put("502", R.drawable.ic_weather_haze);
            put("503", R.drawable.ic_weather_haze);
            put("504", R.drawable.ic_weather_haze);
            put("999", R.drawable.ic_weather_defort);
        }
    };

    /**
     * Maps the same weather_type codes to description string ids. It is used for today's
     * description and for each prediction slot's text.
     */
    private HashMap weatherTypeMap = new HashMap<String, Integer>() {
        {
            put("000", R.string.weather_sunny);
            put("100", R.string.weather_cloudy);
            put("101", R.string.weather_overcast);
            put("200", R.string.weather_rain);
            put("201", R.string.weather_light_rain);
            put("202", R.string.weather_light_to_moderate_rain);
            put("203", R.string.weather_moderate_rain);
            put("204", R.string.weather_moderate_to_heavy_rain);
            put("205", R.string.weather_heavy_rain);
            put("206", R.string.weather_heavy_to_storm_rain);
            put("207", R.string.weather_storm_rain);
            put("208", R.string.weather_storm_to_heavy_storm_rain);
            put("209", R.string.weather_heavy_storm_rain);
            put("210", R.string.weather_heavy_storm_to_most_heavy_storm_rain);
            put("211", R.string.weather_most_heavy_storm_rain);
            put("212", R.string.weather_shower);
            put("213", R.string.weather_thunder_shower);
            put("214", R.string.weather_ice_rain);
            put("215", R.string.weather_thunder_storm_hail);
            put("300", R.string.weather_snow);
            put("301", R.string.weather_sleet);
            put("302", R.string.weather_flurry_snow);
            put("303", R.string.weather_light_snow);
            put("304", R.string.weather_light_to_moderate_snow);
            put("305", R.string.weather_moderate_snow);
            put("306", R.string.weather_moderate_to_heavy_snow);
            put("307", R.string.weather_heavy_snow);
            put("308", R.string.weather_heavy_to_storm_snow);
            put("309", R.string.weather_rainstorm);
            put("400", R.string.weather_fog);
            put("500", R.string.weather_haze);
            put("501", R.string.weather_floating_dust);
            put("502", R.string.weather_sandblowing);
            put("503", R.string.weather_sandstorm);
            put("504", R.string.weather_heavy_sandstorm);
            put("999", R.string.weather_defort);
        }
    };

    /**
     * Public and static, so all instances share one table and code outside this view can read it
     * or change it. It maps compass direction codes from the wind data to localized string ids.
     */
    public static HashMap<String, Integer> WeatherWindMap = new HashMap<String, Integer>() {
        // Needed because the anonymous HashMap subclass inherits Serializable.
        private static final long serialVersionUID = 1270112494353150513L;
        {
            put("E", R.string.weather_wind_E);
            put("SE", R.string.weather_wind_SE);
            put("ESE", R.string.weather_wind_ESE);
            put("SSE", R.string.weather_wind_SSE);
            put("S", R.string.weather_wind_S);
            put("SW", R.string.weather_wind_SW);
            put("SSW", R.string.weather_wind_SSW);
            put("WSW", R.string.weather_wind_WSW);
            put("W", R.string.weather_wind_W);
            put("NW", R.string.weather_wind_NW);
            put("WNW", R.string.weather_wind_WNW);
            put("NNW", R.string.weather_wind_NNW);
            put("N", R.string.weather_wind_N);
            put("NE", R.string.weather_wind_NE);
            put("NNE", R.string.weather_wind_NNE);
            put("ENE", R.string.weather_wind_ENE);
            put("WHW", R.string.weather_wind_WHW);
            put("NOW", R.string.weather_wind_NOW);
        }
    };

    /**
     * The order matters: the layout must be inflated into this view before initViews can find the
     * children, and initViews must run before updateContent uses them.
     */
    public X1WeatherSearchResultFloatView(Context context, String keywords, RawWeatherData rawWeatherData) {
        super(context);
        context.getAssets();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mInflater.inflate(R.layout.x1_weather_search_result_view, this);
        initViews();
        updateContent(keywords, rawWeatherData);
    }

    private void initViews() {
        // In the ALICE UI style a font is applied across the whole view tree. The DIN Pro
        // typefaces set after this replace it on the numeric fields.
        if(CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            ResUtils.applyFont(this, ResUtils.getxh());
        }
        mFrameLayout = (FrameLayout)findViewById(R.id.search_result_root);
        mAliceBgView = (AliceResultBgView)findViewById(R.id.search_bg);
        mWeatherTitle = (TextView) findViewById(R.id.weather_title);
        mTitleLocation = (TextView) findViewById(R.id.title_location);
        mMainIcon = (ImageView) findViewById(R.id.weather_main_icon);
        mMainWeek = (TextView) findViewById(R.id.weather_main_week);
        mMainDaily = (TextView) findViewById(R.id.weather_main_daily);
        mMainDaily.setTypeface(ResUtils.getDinProRegular(true));
        mMainPmValue = (TextView) findViewById(R.id.weather_main_pm_value);
        mMainPmValue.setTypeface(ResUtils.getDinProRegular(false));
        mMainTemperature = (TextView) findViewById(R.id.weather_main_text2);
        mMainTemperature.setTypeface(ResUtils.getDinProRegular(false));
        mMainTemperatureRange = (TextView) findViewById(R.id.weather_main_text4_left);
        mMainTemperatureRange.setTypeface(ResUtils.getDinProRegular(false));
        mMainDesc = (TextView) findViewById(R.id.weather_main_text3_left);
        mHumidity = (TextView) findViewById(R.id.weather_main_text3_right);
        mHumidityTitle = (TextView) findViewById(R.id.weather_main_text3_middle);
        // Humidity keeps the ALICE font in that style and gets the DIN Pro face only in the other
        // styles.
        if(CacheConsants.mUIStyle != CacheConsants.UIStyle.ALICE) {
            mHumidity.setTypeface(ResUtils.getDinProRegular(false));
        }
        mMainWind = (TextView) findViewById(R.id.weather_main_text4_right);
        mMainWind.setTypeface(ResUtils.getDinProRegular(false));
        mMainAirQualityIcon = (ImageView) findViewById(R.id.weather_main_air_quality_icon);

        // Each slot id refers to an included item layout. All four slots share the same inner ids,
        // so the inner views must be found inside each slot view rather than from the root.
        for (int i = 0; i < mPredictionViewId.length; i++) {
            View predictionView = (View)findViewById(mPredictionViewId[i]);
            PredictionViewHolder item = new PredictionViewHolder();
            item.predictionDate = (TextView) predictionView.findViewById(R.id.weather_prediction_item_date);
            item.predictionWeather = (TextView) predictionView.findViewById(R.id.weather_prediction_item_weather);
            item.predictionTemperatureRange = (TextView) predictionView.findViewById(R.id.weather_prediction_item_temperature);
            item.predictionTemperatureRange.setTypeface(ResUtils.getDinProRegular(false));
            item.predictionIcon = (ImageView) predictionView.findViewById(R.id.weather_prediction_item_icon);
            if(CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
                item.predictionDate.setTextColor(ResUtils.getColor(R.color.white));
                item.predictionWeather.setTextColor(ResUtils.getColor(R.color.white));
                item.predictionTemperatureRange.setTextColor(ResUtils.getColor(R.color.white));
            }
            mPredictionItems.add(item);
        }

        if(CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
            initAliceViews();
        }
    }

    /**
     * Runs only in the ALICE style. It turns all header and main-area text white and shows the
     * special background view. Prediction text colors are set separately in the initViews loop.
     */
    private void initAliceViews() {
        mWeatherTitle.setTextColor(ResUtils.getColor(R.color.white));
        mTitleLocation.setTextColor(ResUtils.getColor(R.color.white));
        mMainWeek.setTextColor(ResUtils.getColor(R.color.white));
        mMainDaily.setTextColor(ResUtils.getColor(R.color.white));
        mMainPmValue.setTextColor(ResUtils.getColor(R.color.white));
        mMainTemperature.setTextColor(ResUtils.getColor(R.color.white));
        mMainTemperatureRange.setTextColor(ResUtils.getColor(R.color.white));
        mMainDesc.setTextColor(ResUtils.getColor(R.color.white));
        mHumidity.setTextColor(ResUtils.getColor(R.color.white));
        mHumidityTitle.setTextColor(ResUtils.getColor(R.color.white));
        mMainWind.setTextColor(ResUtils.getColor(R.color.white));
        mAliceBgView.show();
    }


    /**
     * Does nothing when rawWeatherData is null. A field whose source value is empty is left
     * unchanged, so calling this again can leave text from an earlier call in place.
     */
    public void updateContent(String keywords, RawWeatherData rawWeatherData) {
        if (rawWeatherData != null) {
            // With no keywords, the title comes from a format string filled with the area name.
            if (TextUtils.isEmpty(keywords)) {
                keywords = String.format(ResUtils.getString(R.string.full_search_title_weather_default),
                        rawWeatherData.getArea());
            } else {
                // Long keywords are measured with the title's Paint against the maximum title
                // width. The string is then cut at the index returned by
                // StrUtils.getFixedLengthString, and "..." is appended.
                if(StrUtils.strLength(keywords, mWeatherTitle.getPaint()) > ResUtils.getDimension(R.dimen.search_result_title_max_width)) {
                    keywords = keywords.substring(0, StrUtils.getFixedLengthString(keywords, mWeatherTitle.getPaint(), ResUtils.getDimension(R.dimen.search_result_title_max_width))) + "...";
                }
            }

            mWeatherTitle.setText(keywords);
            mTitleLocation.setText(rawWeatherData.getArea());
            ForecastWeather forecastWeather = rawWeatherData.getForecast();
            List<FutureWeather> futureWeatherList = rawWeatherData.getFuture();
            // The main area is filled only when both the current forecast and at least one future
            // entry exist. Entry 0 of the future list is treated as today.
            if (forecastWeather != null && futureWeatherList.size() >= 1) {
                FutureWeather todayWeather = futureWeatherList.get(0);
                String weather_type = todayWeather.getWeather_type();
                if (!TextUtils.isEmpty(weather_type) && weatherImageMap.containsKey(weather_type)) {
                    mMainIcon.setImageResource((Integer) weatherImageMap.get(weather_type));
                } else {
                    mMainIcon.setImageResource(R.drawable.ic_weather_defort);
                }

                String pm25 = forecastWeather.getPm25();
                // An empty pm25 string leaves the icon and value at their layout visibility. A
                // value that does not parse takes the default -1 and hides both views. For
                // example, "75" parses to 75, getAirQuality returns "good", and the good icon is
                // shown with the text "75".
                if (!TextUtils.isEmpty(pm25)) {
                    int pm25_value = StrUtils.toInt(pm25, -1);
                    if (pm25_value >= 0) {
                        mMainAirQualityIcon.setVisibility(View.VISIBLE);
                        mMainPmValue.setVisibility(View.VISIBLE);
                        mMainAirQualityIcon.setImageResource((Integer) todayAirQualityImages.get(getAirQuality(pm25_value)));
                        mMainPmValue.setText(pm25);
                    } else {
                        mMainAirQualityIcon.setVisibility(View.INVISIBLE);
                        mMainPmValue.setVisibility(View.INVISIBLE);
                    }
                }

                // getDaily returns null for dates shorter than 8 characters, and that null is
                // skipped.
                String mainDaily = getDaily(todayWeather.getDate());
                if (!TextUtils.isEmpty(mainDaily)) {
                    mMainDaily.setText(mainDaily);
                }

                mMainWeek.setText(getWeekOfDate(todayWeather.getDate()));
                String temp = mContext.getString(R.string.weather_main_temp);
                if (!TextUtils.isEmpty(forecastWeather.getTemp())) {
                    temp = String.format(temp, forecastWeather.getTemp());
                    mMainTemperature.setText(temp);
                }

                if (!TextUtils.isEmpty(todayWeather.getMin_temp()) && !TextUtils.isEmpty(todayWeather.getMax_temp())) {
                    String temp_range = mContext.getString(R.string.weather_main_range_temp);
                    temp_range = String.format(temp_range, todayWeather.getMin_temp(), todayWeather.getMax_temp());
                    mMainTemperatureRange.setText(temp_range);
                }

                // A null or unknown weather_type gives a null lookup, and the generic description
                // is used instead.
                if (weatherTypeMap.get(todayWeather.getWeather_type()) != null) {
                    mMainDesc.setText(mContext.getResources().getString((Integer) weatherTypeMap.get(todayWeather.getWeather_type())));
                } else {
                    mMainDesc.setText(mContext.getResources().getString(R.string.weather_defort));
                }

                if (!TextUtils.isEmpty(forecastWeather.getCur_humidity())) {
                    mHumidityTitle.setText(mContext.getString(R.string.weather_main_humidity_name));
                    String humidity = mContext.getString(R.string.weather_main_humidity_value);
                    humidity = String.format(humidity, forecastWeather.getCur_humidity());
                    mHumidity.setText(humidity);
                }

                // The localized direction is tried first. It is formatted together with the raw
                // wind force.
                String wind = null;
                if (WeatherWindMap.get(todayWeather.getWind_direction()) != null) {
                    wind = String.format(mContext.getString(R.string.weather_main_wind), mContext.getResources()
                            .getString((Integer) WeatherWindMap.get(todayWeather.getWind_direction())),
                            todayWeather.getWind_force());
                }

                // If the direction code is not in the table, the raw direction and force strings
                // are concatenated as-is. This happens only when both are non-empty.
                if (TextUtils.isEmpty(wind) && !TextUtils.isEmpty(todayWeather.getWind_direction())
                        && !TextUtils.isEmpty(todayWeather.getWind_force())) {
                    wind = todayWeather.getWind_direction() + todayWeather.getWind_force();
                }

                if (!TextUtils.isEmpty(wind)) {
                    mMainWind.setText(wind);
                }

            }

            // Prediction slots are filled only when the future list has no more entries than slots
            // plus one. A longer list leaves every slot unchanged. Entry i goes into slot i-1. For
            // example, a list of three entries fills slots 0 and 1 and shows separators 1 and 2.
            if (futureWeatherList.size() <= mPredictionViewId.length + 1) {
                for (int i = 1; i < futureWeatherList.size(); i++) {
                    findViewById(mPredictionViewId[i-1]).setVisibility(View.VISIBLE);
                    TextView dataTextView = mPredictionItems.get(i - 1).predictionDate;
                    dataTextView.setText(getWeekOfDate(futureWeatherList.get(i).getDate()));
                    // getWeekOfDate returns "" for a missing or short date. In that case the label
                    // is built from the device clock as today plus i days.
                    if (TextUtils.isEmpty(dataTextView.getText())) {
                        dataTextView.setText(getDate(i));
                    }

                    String weather_type = futureWeatherList.get(i).getWeather_type();
                    // An unknown or empty code leaves the slot's weather text unchanged. It does
                    // not fall back to the generic description.
                    if (!TextUtils.isEmpty(weather_type) && weatherTypeMap.containsKey(weather_type)) {
                        mPredictionItems.get(i - 1).predictionWeather.setText(mContext.getResources()
                                .getString((Integer) weatherTypeMap.get(weather_type)));
                    }

                    if (!TextUtils.isEmpty(futureWeatherList.get(i).getMin_temp())
                            && !TextUtils.isEmpty(futureWeatherList.get(i).getMax_temp())) {
                        String temp_range = mContext.getString(R.string.weather_prediction_range_temp);
                        temp_range = String.format(temp_range, futureWeatherList.get(i).getMin_temp(), futureWeatherList
                                .get(i).getMax_temp());
                        mPredictionItems.get(i - 1).predictionTemperatureRange.setText(temp_range);
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 decodes the icon at half its width and height, which is
                    // one quarter of the pixels. That fits the smaller prediction icon.
                    options.inSampleSize = 2;
                    if (weatherImageMap.get(futureWeatherList.get(i).getWeather_type()) != null) {

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                (Integer) weatherImageMap.get(futureWeatherList.get(i).getWeather_type()), options);
                        mPredictionItems.get(i - 1).predictionIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));

                    } else {

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_weather_defort, options);
                        mPredictionItems.get(i - 1).predictionIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));

                    }
                    // Each separator id is tied to a value of i. A slot and its separator become
                    // visible together, and the layout's visibility applies to any slots that stay
                    // unused.
                    if(i == 1) {
                        findViewById(R.id.weather_prediction_separator_item1).setVisibility(View.VISIBLE);
                    }
                    if(i == 2) {
                        findViewById(R.id.weather_prediction_separator_item2).setVisibility(View.VISIBLE);
                    }
                    if(i == 3) {
                        findViewById(R.id.weather_prediction_separator_item3).setVisibility(View.VISIBLE);
                    }
                    if(i == 4) {
                        findViewById(R.id.weather_prediction_separator_item4).setVisibility(View.VISIBLE);
                    }

                }

            }
        }
    }

    /**
     * Removes every child of this view and asks the CoreManager singleton to stop text-to-speech.
     * After this call the cached child references still point at views that are no longer
     * attached.
     */
    public void destroyAllView() {
        removeAllViews();
        CoreManager coreManager = CoreManager.getCoreManager();
        coreManager.onProcessStopTTS();
    }

    /**
     * Returns characters 6-7 of a yyyyMMdd date, e.g. "20160815" gives "15". A date shorter than 8
     * characters gives null.
     */
    private String getDaily(String date) {
        String result = null;
        if (date != null && date.length() >= 8) {
            result = date.substring(6, 8);
        }
        return result;
    }

    /**
     * Every bound is inclusive. So 50 gives "excellent", 51 and 100 give "good", 200 gives
     * "moderate", and 201 gives "poor". Negative values never reach here, because the caller hides
     * the views for them.
     */
    private String getAirQuality(int pm25) {
        String airQuality = null;
        if (pm25 <= 50) {
            airQuality = "excellent";
        } else if (pm25 <= 100) {
            airQuality = "good";
        } else if (pm25 <= 200) {
            airQuality = "moderate";
        } else {
            airQuality = "poor";
        }
        return airQuality;
    }

    /**
     * Adds afterdays to the current date in the default time zone. The result is formatted with
     * the month and day pattern shown. It is used only as a fallback label when a forecast entry
     * has no usable date.
     */
    private String getDate(int afterdays) {
        Date date = new Date();
        // 实例化Calender对象
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DATE, afterdays);
        date = cal.getTime();
        // 制定日期格式
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Expects a yyyyMMdd string. Any empty string or one shorter than 8 characters gives "". Parts
     * that do not parse fall back to the defaults given to StrUtils.toInt.
     */
    public String getWeekOfDate(String str_date) {
        String week = "";
        if (TextUtils.isEmpty(str_date) || str_date.length() < 8) {
            return week;
        } else {
            int year = StrUtils.toInt(str_date.substring(0, 4), 2016);
            int month = StrUtils.toInt(str_date.substring(4, 6), 1);
            int day = StrUtils.toInt(str_date.substring(6, 8), 1);

            String[] weekDaysName = mContext.getResources().getStringArray(R.array.weekdays);
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1. The calendar is lenient by default, so
            // an out-of-range value such as month 13 rolls into the next year instead of failing.
            cal.set(year, month - 1, day);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives an index
            // from 0 to 6, so the weekdays array must start with Sunday and hold seven names. A
            // Monday gives 2 - 1 = 1.
            int intWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            week = weekDaysName[intWeek];
        }
        return week;
    }

    /**
     * Caches the four child views of one prediction slot so that updateContent can reach them by
     * index.
     */
    class PredictionViewHolder {
        TextView predictionDate;
        ImageView predictionIcon;
        TextView predictionWeather;
        TextView predictionTemperatureRange;

        /**
         * Drops the view references so the holder no longer keeps the views reachable.
         */
        public void clear() {
            predictionDate = null;
            predictionIcon = null;
            predictionWeather = null;
            predictionTemperatureRange = null;
        }
    }

    /**
     * Clears every holder and empties mPredictionItems. After this, updateContent has no holders
     * to index for the prediction slots unless the list is rebuilt.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ArrayList<PredictionViewHolder> viewHolders = mPredictionItems;
        if (null != viewHolders && !viewHolders.isEmpty()) {
            for (PredictionViewHolder viewHolder : viewHolders) {
                viewHolder.clear();
            }
            viewHolders.clear();
        }

        AppLog.d(TAG, "onDetachedFromWindow: " + this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.d(TAG, "onAttachedToWindow: " + this);
    }

}
