/*
 * Holds one day's forecast as six strings: date, high and low temperature, weather type, and wind
 * direction and force, each with a getter and a setter. The field names double as the JSON keys
 * Gson matches, so renaming a field drops its value from parsed data.
 */
package com.yunos.tv.kernel.model.weather;

/**
 * One day of RawWeatherData's future list (the first is today); Gson reads the snake_case names.
 */
public class FutureWeather {
    /**
     * date stays the text the reply carries; nothing here parses it.
     */
    private String date;
    private String max_temp;
    private String min_temp;
    private String weather_type;
    private String wind_direction;
    private String wind_force;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMax_temp() {
        return max_temp;
    }

    public void setMax_temp(String max_temp) {
        this.max_temp = max_temp;
    }

    public String getMin_temp() {
        return min_temp;
    }

    public void setMin_temp(String min_temp) {
        this.min_temp = min_temp;
    }

    public String getWeather_type() {
        return weather_type;
    }

    public void setWeather_type(String weather_type) {
        this.weather_type = weather_type;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public void setWind_direction(String wind_direction) {
        this.wind_direction = wind_direction;
    }

    public String getWind_force() {
        return wind_force;
    }

    public void setWind_force(String wind_force) {
        this.wind_force = wind_force;
    }

    @Override
    public String toString() {
        // Every field is printed quoted, so a null shows as 'null'.
        return "FutureWeather{date='" + date + "', max_temp='" + max_temp + "', min_temp='" + min_temp
                + "', weather_type='" + weather_type + "', wind_direction='" + wind_direction
                + "', wind_force='" + wind_force + "'}";
    }
}
