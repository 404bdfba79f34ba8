/*
 * Holds one weather answer as mapped from JSON by Gson. Each field's name doubles as its JSON key,
 * so snake_case names such as card_type and update_time must stay unchanged for binding to keep
 * working. fromJson builds an instance from a raw string. toString renders it for logging,
 * printing the nested forecast and each future day through their own toString methods. Alarms, the
 * forecast and future days are nested model objects; the remaining values are plain strings and
 * two integer scores.
 */
package com.yunos.tv.kernel.model.weather;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Getters and setters pass values straight through with no validation; a list missing from the
 * JSON stays null.
 */
public class RawWeatherData {

    private List<WeatherAlarm> alarm;
    private String area;
    private String card_type;
    private String data_source;
    private ForecastWeather forecast;
    private List<FutureWeather> future;
    private String intent_type;
    private String power_by;
    private String query_addr;
    /**
     * Both integer scores stay 0 when their keys are absent from the JSON, because Gson leaves
     * unset fields at their initialized defaults.
     */
    private int rank_score;
    private int score;
    private String tpl_ver;
    private String update_time;
    private String vendor_id;

    public List<WeatherAlarm> getAlarm() {
        return alarm;
    }

    public void setAlarm(List<WeatherAlarm> alarm) {
        this.alarm = alarm;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getData_source() {
        return data_source;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    public ForecastWeather getForecast() {
        return forecast;
    }

    public void setForecast(ForecastWeather forecast) {
        this.forecast = forecast;
    }

    public List<FutureWeather> getFuture() {
        return future;
    }

    public void setFuture(List<FutureWeather> future) {
        this.future = future;
    }

    public String getIntent_type() {
        return intent_type;
    }

    public void setIntent_type(String intent_type) {
        this.intent_type = intent_type;
    }

    public String getPower_by() {
        return power_by;
    }

    public void setPower_by(String power_by) {
        this.power_by = power_by;
    }

    public String getQuery_addr() {
        return query_addr;
    }

    public void setQuery_addr(String query_addr) {
        this.query_addr = query_addr;
    }

    public int getRank_score() {
        return rank_score;
    }

    public void setRank_score(int rank_score) {
        this.rank_score = rank_score;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTpl_ver() {
        return tpl_ver;
    }

    public void setTpl_ver(String tpl_ver) {
        this.tpl_ver = tpl_ver;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }


    /**
     * Parses a JSON string into an instance. A malformed string is logged and yields null instead
     * of throwing, so callers must null-check the result. A new Gson is built on every call.
     */
    public static RawWeatherData fromJson(String jsonStr){
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gs = gsonBuilder.create();
        RawWeatherData assistData = null;
        try {
            assistData = gs.fromJson(jsonStr, RawWeatherData.class);
        }catch (Exception ex){
            // Catches any Exception, including Gson's syntax errors, so a parse failure is logged
            // here and not rethrown.
            Log.e("rawWeatherData","fromJson error!",ex);
        }
        return assistData;
    }



    @Override
    public String toString() {
        // A null forecast prints as an empty value, while a null string field prints as null
        // inside its quotes, e.g. area='null'.
        final StringBuilder weatherDetail = new StringBuilder();

        weatherDetail.append("RawWeatherData{" +
                "alarm=" + alarm +
                ", area='" + area + '\'' +
                ", card_type='" + card_type + '\'' +
                ", data_source='" + data_source + '\'' +
                ", forecast=" + (forecast != null ? forecast.toString() : "") +
                ", intent_type='" + intent_type + '\'' +
                ", power_by='" + power_by + '\'' +
                ", query_addr='" + query_addr + '\'' +
                ", rank_score=" + rank_score +
                ", score=" + score +
                ", tpl_ver='" + tpl_ver + '\'' +
                ", update_time='" + update_time + '\'' +
                ", vendor_id='" + vendor_id + '\'' +
                '}');

        // Future days are appended after the closing brace, one toString per entry with no
        // separator between them; a null list adds nothing.
        if(future != null){
            for(FutureWeather weather : future){
                weatherDetail.append(weather.toString());
            }
        }
        return weatherDetail.toString();
    }

}
