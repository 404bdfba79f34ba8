/*
 * Builds and fills a floating card for one weather search result: a title, today's conditions and
 * up to four following days. The constructor inflates the layout into this view, initViews caches
 * the child views and applies fonts and the ALICE colour style, and updateContent then copies
 * values from a RawWeatherData into those cached views. Lookup maps turn three-digit weather codes
 * into icon and text resources, wind direction codes into text, and air quality bands into icons.
 * Day labels are cut out of yyyyMMdd date strings, and destroyAllView tears the card down.
 */
package com.yunos.tv.ui.xoneui.common.widget.resultview;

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
import com.yunos.tv.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherSearchResultFloatView extends LinearLayout {
	private static final String TAG = "WeatherSearchResultFloatView";
	private Context mContext;
	private LayoutInflater mInflater;
	private FrameLayout mFrameLayout;
	private TextView mWeatherTitle;
	private TextView mTitleLocation;
	private ImageView mMainIcon;
	private TextView mMainWeek;
	private TextView mMainDaily;
	private TextView mMainTemperature;
	private TextView mMainTemperatureRange;
	private TextView mMainDesc;
	private TextView mHumidity;
	private TextView mMainWind;
	private TextView mHumidityTitle;
    private TextView mMainPmValue;
	private ImageView mMainAirQualityIcon;
	/**
	 * One holder per prediction slot, added by initViews in the same order as mPredictionViewId,
	 * so holder k belongs to slot id k.
	 */
	private ArrayList<PredictionViewHolder> mPredictionItems = new ArrayList<PredictionViewHolder>();
	private AliceResultBgView mAliceBgView;
	/**
	 * Four forecast slots; updateContent puts future list entry i into slot i - 1, so entry 0
	 * (today) never uses a slot.
	 */
	private static int[] mPredictionViewId = new int[] { R.id.weather_prediction_item1, R.id.weather_prediction_item2, R.id.weather_prediction_item3, R.id.weather_prediction_item4 };
	/**
	 * Keys are exactly the four band names that getAirQuality returns, so every pm2.5 value above
	 * zero or equal to it resolves to an icon.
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
	 * Weather code to icon resource; updateContent falls back to ic_weather_defort for a code that
	 * is empty or not listed here.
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
	@SuppressWarnings("serial")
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
	 * Wind direction code to direction name; static and public, so every instance shares one map,
	 * and a direction not listed here means no wind line is written.
	 */
	public static HashMap<String, Integer> WeatherWindMap = new HashMap<String, Integer>() {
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
	 * Order matters: the layout must be inflated before initViews can find children, and initViews
	 * must run before updateContent, which uses the cached views and the title's Paint to measure
	 * text.
	 */
	public WeatherSearchResultFloatView(Context context, String keywords, RawWeatherData rawWeatherData) {
		super(context);
		context.getAssets();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.weather_search_result_view, this);
		initViews();
		updateContent(keywords, rawWeatherData);
	}

	/**
	 * Caches the child views in fields; every findViewById here assumes the inflated layout holds
	 * that id, since the results are used without null checks.
	 */
	private void initViews() {
		if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE)
			ResUtils.applyFont(this, ResUtils.getxh());
		mFrameLayout = (FrameLayout) findViewById(R.id.search_result_root);
		mAliceBgView = (AliceResultBgView) findViewById(R.id.search_bg);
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
		// Under the ALICE style the humidity value keeps the font applied to the whole tree above;
		// only other styles switch it to DinPro.
		if (CacheConsants.mUIStyle != CacheConsants.UIStyle.ALICE)
			mHumidity.setTypeface(ResUtils.getDinProRegular(false));
		mMainWind = (TextView) findViewById(R.id.weather_main_text4_right);
		mMainWind.setTypeface(ResUtils.getDinProRegular(false));
		mMainAirQualityIcon = (ImageView) findViewById(R.id.weather_main_air_quality_icon);
		// Each slot is an included layout with the same inner ids, so the inner lookups run on the
		// slot view rather than on this view.
		for (int i = 0; i < mPredictionViewId.length; i++) {
			View predictionView = findViewById(mPredictionViewId[i]);
			PredictionViewHolder item = new PredictionViewHolder();
			item.predictionDate = (TextView) predictionView.findViewById(R.id.weather_prediction_item_date);
			item.predictionWeather = (TextView) predictionView.findViewById(R.id.weather_prediction_item_weather);
			item.predictionTemperatureRange = (TextView) predictionView.findViewById(R.id.weather_prediction_item_temperature);
			item.predictionTemperatureRange.setTypeface(ResUtils.getDinProRegular(false));
			item.predictionIcon = (ImageView) predictionView.findViewById(R.id.weather_prediction_item_icon);
			if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE) {
				item.predictionDate.setTextColor(ResUtils.getColor(R.color.white));
				item.predictionWeather.setTextColor(ResUtils.getColor(R.color.white));
				item.predictionTemperatureRange.setTextColor(ResUtils.getColor(R.color.white));
			}
			mPredictionItems.add(item);
		}
		if (CacheConsants.mUIStyle == CacheConsants.UIStyle.ALICE)
			initAliceViews();
	}

	/**
	 * ALICE-only styling: turns the header and today's text white and shows the background view,
	 * to match the white prediction text set in initViews.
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
	 * Groups the four views of one prediction slot so updateContent can reach them by slot index.
	 */
	class PredictionViewHolder {
		TextView predictionDate;
		TextView predictionWeather;
		TextView predictionTemperatureRange;
		ImageView predictionIcon;
	}

	/**
	 * Fills the card from rawWeatherData; a null argument leaves every view as it was. Today's
	 * block draws on two sources, the forecast for current temperature, pm2.5 and humidity and the
	 * first future entry for icon, date, range, description and wind. Any value that is empty or
	 * not found in a map leaves its view's earlier text unchanged rather than clearing it.
	 */
	public void updateContent(String keywords, RawWeatherData rawWeatherData) {
		if (rawWeatherData != null) {
			// With no keywords the title is built from the area through the default title format
			// string.
			if (TextUtils.isEmpty(keywords)) {
				keywords = String.format(ResUtils.getString(R.string.full_search_title_weather_default), rawWeatherData.getArea());
			} else {
				// Over-wide keywords are cut at the length StrUtils.getFixedLengthString gives for
				// the maximum title width, then "..." is added, so the shown title can end up
				// slightly wider than that maximum.
				if (StrUtils.strLength(keywords, mWeatherTitle.getPaint()) > ResUtils.getDimension(R.dimen.search_result_title_max_width)) {
					keywords = keywords.substring(0, StrUtils.getFixedLengthString(keywords, mWeatherTitle.getPaint(), ResUtils.getDimension(R.dimen.search_result_title_max_width))) + "...";
				}
			}
			mWeatherTitle.setText(keywords);
			mTitleLocation.setText(rawWeatherData.getArea());
			ForecastWeather forecastWeather = rawWeatherData.getForecast();
			List<FutureWeather> futureWeatherList = rawWeatherData.getFuture();
			// Today's block needs both the forecast and at least one future entry; the prediction
			// slots below are filled whether or not this block runs.
			if (null != forecastWeather && futureWeatherList.size() >= 1) {
				FutureWeather todayWeather = futureWeatherList.get(0);
				String weather_type = todayWeather.getWeather_type();
				if (!TextUtils.isEmpty(weather_type) && weatherImageMap.containsKey(weather_type)) {
					mMainIcon.setImageResource((Integer) weatherImageMap.get(weather_type));

				} else {
					mMainIcon.setImageResource(R.drawable.ic_weather_defort);
				}
				String pm25 = forecastWeather.getPm25();
				// An empty pm2.5 string leaves the icon and value visibility as they were; only a
				// string the code reads as negative hides both.
				if (!TextUtils.isEmpty(pm25)) {
					int pm25_value = StrUtils.toInt(pm25, -1);
					if (pm25_value >= 0) {
						mMainAirQualityIcon.setVisibility(View.VISIBLE);
						mMainPmValue.setVisibility(View.VISIBLE);
						// For example a reading of 75 gives "good" and shows the good air quality
						// icon next to the raw string.
						mMainAirQualityIcon.setImageResource((Integer) todayAirQualityImages.get(getAirQuality(pm25_value)));
						mMainPmValue.setText(pm25);
					} else {
						mMainAirQualityIcon.setVisibility(View.INVISIBLE);
						mMainPmValue.setVisibility(View.INVISIBLE);
					}
				}
				// getDaily returns null for a date shorter than eight characters, which keeps the
				// earlier day text.
				String mainDaily = getDaily(todayWeather.getDate());
				if (!TextUtils.isEmpty(mainDaily))
					mMainDaily.setText(mainDaily);
				mMainWeek.setText(getWeekOfDate(todayWeather.getDate()));
				// The temperature format string is only applied when the forecast has a
				// temperature; otherwise the view keeps its previous text.
				String temp = mContext.getString(R.string.weather_main_temp);
				if (!TextUtils.isEmpty(forecastWeather.getTemp())) {
					temp = String.format(temp, forecastWeather.getTemp());
					mMainTemperature.setText(temp);
				}
				// The range is written only when both minimum and maximum exist, so a half-filled
				// range never shows.
				if (!(TextUtils.isEmpty(todayWeather.getMin_temp())) && !(TextUtils.isEmpty(todayWeather.getMax_temp()))) {
					String temp_range = mContext.getString(R.string.weather_main_range_temp);
					temp_range = String.format(temp_range, todayWeather.getMin_temp(), todayWeather.getMax_temp());
					mMainTemperatureRange.setText(temp_range);
				}

				if (weatherTypeMap.get(todayWeather.getWeather_type()) != null)
					mMainDesc.setText(mContext.getResources().getString(((Integer) weatherTypeMap.get(todayWeather.getWeather_type())).intValue()));
				else {
					mMainDesc.setText(mContext.getResources().getString(R.string.weather_defort));
				}
				// The humidity title is set together with its value, so neither appears without
				// the other.
				if (!TextUtils.isEmpty(forecastWeather.getCur_humidity())) {
					mHumidityTitle.setText(mContext.getString(R.string.weather_main_humidity_name));
					String humidity = mContext.getString(R.string.weather_main_humidity_value);
					humidity = String.format(humidity, forecastWeather.getCur_humidity());
					mHumidity.setText(humidity);
				}

				String wind = null;

				// The wind line needs a known direction; the force is put in as given, even when
				// empty.
				if (WeatherWindMap.get(todayWeather.getWind_direction()) != null) {
					wind = String.format(mContext.getString(R.string.weather_main_wind), mContext.getResources().getString(((Integer) WeatherWindMap.get(todayWeather.getWind_direction())).intValue()), todayWeather.getWind_force());
				}

				if (!TextUtils.isEmpty(wind))
					mMainWind.setText(wind);
			}
			// Slots are filled only when the list has at most five entries (today plus four); a
			// longer list fills none of them. For example three entries fill slots 0 and 1 and
			// show separators 1 and 2, while slots 2 and 3 keep their earlier visibility.
			if (futureWeatherList.size() <= mPredictionViewId.length + 1) {
				for (int i = 1; i < futureWeatherList.size(); i++) {
					findViewById(mPredictionViewId[i - 1]).setVisibility(View.VISIBLE);
					mPredictionItems.get(i - 1).predictionDate.setText(getWeekOfDate(futureWeatherList.get(i).getDate()));

					String weather_type = futureWeatherList.get(i).getWeather_type();
					if (!TextUtils.isEmpty(weather_type) && weatherTypeMap.containsKey(weather_type)) {
						mPredictionItems.get(i - 1).predictionWeather.setText(mContext.getResources().getString(((Integer) weatherTypeMap.get(weather_type)).intValue()));
					}
					if (!TextUtils.isEmpty(futureWeatherList.get(i).getMin_temp()) && !TextUtils.isEmpty(futureWeatherList.get(i).getMax_temp())) {
						String temp_range = mContext.getString(R.string.weather_prediction_range_temp);
						temp_range = String.format(temp_range, futureWeatherList.get(i).getMin_temp(), futureWeatherList.get(i).getMax_temp());
						mPredictionItems.get(i - 1).predictionTemperatureRange.setText(temp_range);

					}

					// An inSampleSize of 2 makes BitmapFactory decode at half width and half
					// height, a quarter of the pixels, for the smaller prediction icons.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					if (weatherImageMap.get(futureWeatherList.get(i).getWeather_type()) != null) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) weatherImageMap.get(futureWeatherList.get(i).getWeather_type()), options);
						// The icon is set as the background drawable, not the image, unlike
						// today's main icon.
						mPredictionItems.get(i - 1).predictionIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_weather_defort, options);
						mPredictionItems.get(i - 1).predictionIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					// The first two slots replace their weekday label with fixed strings; slots
					// three and four keep the weekday from getWeekOfDate.
					if (i == 1) {
						mPredictionItems.get(i - 1).predictionDate.setText(R.string.tomorrow);
						findViewById(R.id.weather_prediction_separator_item1).setVisibility(View.VISIBLE);
					}
					if (i == 2) {
						mPredictionItems.get(i - 1).predictionDate.setText(R.string.acquired);
						findViewById(R.id.weather_prediction_separator_item2).setVisibility(View.VISIBLE);
					}
					if (i == 3) {
						findViewById(R.id.weather_prediction_separator_item3).setVisibility(View.VISIBLE);
					}
					if (i == 4) {
						findViewById(R.id.weather_prediction_separator_item4).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Removes every child view, so the cached view fields no longer belong to this view's tree,
	 * and then calls the core manager's onProcessStopTTS.
	 */
	public void destroyAllView() {
		removeAllViews();
		CoreManager coreManager = CoreManager.getCoreManager();
		coreManager.onProcessStopTTS();
	}

	/**
	 * Returns the day-of-month characters of a yyyyMMdd string, so "20160101" gives "01". A
	 * string shorter than eight characters gives null.
	 */
	private String getDaily(String date) {
		if (date == null || date.length() < 8) {
			return null;
		}
		return date.substring(6, 8);
	}

	/**
	 * Bands are inclusive at their upper limit: 50 is excellent, 51 to 100 good, 101 to 200
	 * moderate, and anything above 200 poor.
	 */
	private String getAirQuality(int pm25) {
		String air_quality;
		if (pm25 <= 50)
			air_quality = "excellent";
		else if (pm25 <= 100)
			air_quality = "good";
		else if (pm25 <= 200)
			air_quality = "moderate";
		else {
			air_quality = "poor";
		}
		return air_quality;
	}

	/**
	 * Turns a yyyyMMdd string into a localized weekday name from the weekdays array; a null, empty
	 * or short string gives an empty string.
	 */
	public String getWeekOfDate(String str_date) {
		String str = "";
		if (!TextUtils.isEmpty(str_date) && str_date.length() >= 8) {
			// Parts that fail to parse are replaced by the defaults given here (year 2016, month
			// 1, day 1) instead of raising an error.
			int year = StrUtils.toInt(str_date.substring(0, 4), 2016);
			int month = StrUtils.toInt(str_date.substring(4, 6), 1);
			int day = StrUtils.toInt(str_date.substring(6, 8), 1);
			String[] weekDaysName = mContext.getResources().getStringArray(R.array.weekdays);
			Calendar calendar = Calendar.getInstance();
			// Calendar months count from zero, so month 1 becomes 0; only year, month and day are
			// set, the time of day stays at now.
			calendar.set(year, month - 1, day);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the index runs 0 to 6 with
			// Sunday first. For example "20160101" is a Friday, value 6, which picks
			// weekDaysName[5].
			int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			str = weekDaysName[intWeek];
		}

		return str;
	}
}
