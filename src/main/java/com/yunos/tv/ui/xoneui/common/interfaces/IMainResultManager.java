/*
 * Contract for a manager that preprocesses a protocol result into a ReturnCode, builds and returns
 * a result view for a UI style, reports its view type and property info, accepts an
 * OnDialogListener, and has a destroyManager teardown hook.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;

import org.json.JSONObject;

public interface IMainResultManager {
	public void setOnDialogListener(final OnDialogListener listener);

	ReturnCode onPretreatedResult(int type, ProtocolData protocolData, String reqId, String origin, JSONObject json, String header);

	public View getResultView();

	public View createResultView(int type, ProtocolData protocolData, CacheConsants.UIStyle style);
	
	public int getViewType();

	public ResultPropertyInfo getResultPropertyInfo();

	public void destroyManager();

}
