package com.yunos.tv.kernel.model.weather;

/**
 * An element of RawWeatherData's alarm list; nothing reads its fields.
 */
public class WeatherAlarm {
}
