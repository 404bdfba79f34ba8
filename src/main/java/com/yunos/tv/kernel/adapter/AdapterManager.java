/*
 * Implements IConfigInfo and IUt by delegating to implementations set from outside. The config
 * getters return the delegate's value when StrUtils.isValidStr accepts it, and otherwise "ch" for
 * language or "normal" for mode. The same defaults are returned when no delegate is set. customHit
 * is forwarded only while an IUt is set; otherwise the event is dropped, not queued.
 */
package com.yunos.tv.kernel.adapter;

import android.content.Context;

import com.yunos.tv.utils.StrUtils;

import java.util.Map;

public class AdapterManager implements IConfigInfo, IUt {

    private IConfigInfo mIConfigInfo;

    /**
     * Passing null is allowed and brings back the default answers.
     */
    public void setIConfigInfo(IConfigInfo object) {
        mIConfigInfo = object;
    }

    public IConfigInfo getIConfigInfo() {
        return mIConfigInfo;
    }


    @Override
    public String getLanguageDes() {
        IConfigInfo object = getIConfigInfo();
        String str = null;
        if (null != object) {
            str = object.getLanguageDes();
        }

        return StrUtils.isValidStr(str) ? str : "ch";
    }

    @Override
    public String getModeDes() {
        IConfigInfo object = getIConfigInfo();
        String str = null;
        if (null != object) {
            str = object.getModeDes();
        }

        return StrUtils.isValidStr(str) ? str : "normal";
    }

    private IUt mIUt;

    public void setIUt(IUt object) {
        mIUt = object;
    }

    public IUt getIUt() {
        return mIUt;
    }

    @Override
    public void customPageHit(Context mContext, String tvasrVoiceSearch, String tvasrPanelAppear, Map<String, String> prop) {

    }

    @Override
    public void customPage(Context mContext, String name, Object data) {

    }

    @Override
    public void customHit(Context context, String eventId, String name, Map<String, String> map) {
        IUt object = getIUt();
        if (null != object) {
            object.customHit(context, eventId, name, map);
        }
    }
}
