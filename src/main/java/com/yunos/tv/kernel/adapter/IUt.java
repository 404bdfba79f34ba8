/*
 * Declares three callbacks that take a Context and event data; AdapterManager implements it and
 * forwards customHit to an injected IUt.
 */
package com.yunos.tv.kernel.adapter;

import android.content.Context;

import java.util.Map;

public interface IUt {


    void customPageHit(Context mContext, String tvasrVoiceSearch, String tvasrPanelAppear, Map<String, String> prop);

    void customPage(Context mContext, String name, Object data);

    void customHit(Context context, String eventId, String name, Map<String, String> map);

}
