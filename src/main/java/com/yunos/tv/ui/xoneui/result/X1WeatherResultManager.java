/*
 * Builds the floating view for a weather recognition result. createResultView takes the raw
 * weather data out of the protocol data, reports a page hit, and builds the view that
 * getResultView then returns. getViewType and getResultPropertyInfo describe the result to the
 * caller. destroyManager releases the view and drops the cached data.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.model.weather.RawWeatherData;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1WeatherSearchResultFloatView;
import com.yunos.tv.utils.AppLog;

/**
 * Weather识别结果管理类
 */
public class X1WeatherResultManager extends BaseMainResultManager {

    public static final String TAG = "WeatherResultManager";

    /**
     * Set by createResultView from the protocol payload; getViewType checks whether it is present.
     */
    private RawWeatherData mRawWeatherData;
    
    private X1WeatherSearchResultFloatView mWeatherSearchResultFloatView;

    private ProtocolData mProtocolData;

    public X1WeatherResultManager(Context context) {
        super(context);
    }

    @Override
    public View createResultView(int sessionId, ProtocolData protocolData, CacheConsants.UIStyle uiStyle) {
        AppLog.d(TAG, "createResultView sessionId = " + sessionId + " ;protocolData = " + protocolData);
        // Stored before the null check, so a call with null also clears the protocol data kept
        // from a previous call.
        mProtocolData = protocolData;
        if (protocolData == null) {
            return null;
        }
        // The cast expects the payload to be RawWeatherData; any other payload type throws
        // ClassCastException here.
        mRawWeatherData = (RawWeatherData) protocolData.getData();
        if (mRawWeatherData == null) {
            return null;
        }
        // The page hit is reported only when both the protocol data and its payload are non-null,
        // and before the view is built.
        handleUT(protocolData);

        mWeatherSearchResultFloatView = new X1WeatherSearchResultFloatView(mContext, protocolData.getWrittenText(), mRawWeatherData);
        AppLog.d(TAG,"createResultView mWeatherSearchResultFloatView = " + mWeatherSearchResultFloatView);
        return mWeatherSearchResultFloatView;
    }

    @Override
    public View getResultView() {
        return mWeatherSearchResultFloatView;
    }

    @Override
    public int getViewType() {
        // Gives 6 while weather data is held; otherwise it returns the inherited default of 100.
        if (mRawWeatherData != null) {
            mViewType = 6;
        }
        return mViewType;
    }

    @Override
    public ResultPropertyInfo getResultPropertyInfo() {
        ResultPropertyInfo resultPropertyInfo = new ResultPropertyInfo();
        // Weather results only show tips, using tips scene 10.
        resultPropertyInfo.setPropertyType(ResultPropertyInfo.ResultPropertyType.ONLY_TIPS);
        resultPropertyInfo.setTipsSceneId(10);
        return resultPropertyInfo;
    }

    @Override
    public void destroyManager() {
        if (mWeatherSearchResultFloatView != null) {
            mWeatherSearchResultFloatView.destroyAllView();
            mWeatherSearchResultFloatView = null;
        }
        mProtocolData = null;
        mRawWeatherData = null;
    }
    
    private void handleUT(ProtocolData protocolData) {
        // These fields feed customPageHit in the base class, which prefixes the domain to build
        // the class property.
        mPageName = "weather";
        mDomain = "weather";

        mProperties.put("location", CacheConsants.getLocalInfo());
        mProperties.put("call_device","x1box" );

        customPageHit();
    }

}
