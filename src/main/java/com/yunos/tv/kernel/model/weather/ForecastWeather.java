/*
 * Holds the current-weather block of a weather reply as eight strings: humidity, weather type,
 * wind direction and force, high and low temperature, PM2.5 and temperature. Each field name
 * doubles as its JSON key, so renaming a field silently drops its value from parsed data.
 */
package com.yunos.tv.kernel.model.weather;

/**
 * The current weather of RawWeatherData; Gson reads the snake_case field names.
 */
public class ForecastWeather {
    /**
     * Every value is kept as text, temperatures and PM2.5 included; a key absent from the JSON
     * leaves its field null.
     */
    private String cur_humidity;
    private String cur_weather_type;
    private String cur_wind_direction;
    private String cur_wind_force;
    private String max_temp;
    private String min_temp;
    private String pm25;
    private String temp;

    public String getCur_humidity() {
        return cur_humidity;
    }

    public void setCur_humidity(String cur_humidity) {
        this.cur_humidity = cur_humidity;
    }

    public void setCur_weather_type(String cur_weather_type) {
        this.cur_weather_type = cur_weather_type;
    }

    public void setCur_wind_direction(String cur_wind_direction) {
        this.cur_wind_direction = cur_wind_direction;
    }

    public void setCur_wind_force(String cur_wind_force) {
        this.cur_wind_force = cur_wind_force;
    }

    public void setMax_temp(String max_temp) {
        this.max_temp = max_temp;
    }

    public void setMin_temp(String min_temp) {
        this.min_temp = min_temp;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    @Override
    public String toString() {
        // Lists all eight fields, so a log line also shows the values that have no getter.
        return "ForecastWeather{cur_humidity='" + cur_humidity + "', cur_weather_type='" + cur_weather_type
                + "', cur_wind_direction='" + cur_wind_direction + "', cur_wind_force='" + cur_wind_force
                + "', max_temp='" + max_temp + "', min_temp='" + min_temp + "', pm25='" + pm25
                + "', temp='" + temp + "'}";
    }
}
