/*
 * Builds the single-line video definition result within the X1ResultManager flow. createView
 * accepts a non-empty ResultItemsList, keeps it in the inherited mResultItemsList, records a page
 * hit through handleUT, and returns a new X1SingleLineVideoDefinitionView. The view receives only
 * the context, and the items stay in the inherited field.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.kernel.CoreManager;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.ui.xoneui.resultview.X1SingleLineVideoDefinitionView;
import com.yunos.tv.utils.AppLog;

/**
 * 视频清晰度结果, 单行显示
 */
public class X1VedioDefinitionResultManager<T extends BaseResultItem> extends X1ResultManager<T> {

    public static final String TAG = "X1CommonResultManager";

    public X1VedioDefinitionResultManager(Context context) {
    	super(context);
    }

    /**
     * Returns null when the payload is null, is not a ResultItemsList, or has no items. mDomain
     * and mResultItemsList are still overwritten when the list is empty, and handleUT runs only on
     * the success path.
     */
    @Override
    protected X1ResultView createView(int sessionId, ProtocolData data) {
        X1SingleLineVideoDefinitionView X1SingleLineVideoDefinitionView = null;
        int dataType = data.getType();
        AppLog.d(TAG, "Selection,dataType = " + dataType);
        Object object = data.getData();
        if (null == object) {
            AppLog.e(TAG, "object == null");
        } else if (!(object instanceof ResultItemsList)) {
            AppLog.e(TAG, "object is not ResultItemsList");
        } else {
            mDomain = data.getDomain();
            mResultItemsList = (ResultItemsList)data.getData();
            if ((null == mResultItemsList) || (null == mResultItemsList.items) || (mResultItemsList.items.size() == 0)) {
                AppLog.d(TAG, "processFullSearchResult itemsList = null.");
            } else {
            	AppLog.d(TAG, "###Selection ,mResultItemsList.items.size = " + mResultItemsList.items.size());
            	
            	handleUT(data);
            	
            	X1SingleLineVideoDefinitionView = new X1SingleLineVideoDefinitionView(mContext);
            }
        }	
        
        return X1SingleLineVideoDefinitionView;
    }

    /**
     * Reads the session's client business data through CoreManager and extracts a video id with
     * X1Utils for the show_id key. When there is no business data, show_id stays the empty string.
     * mProperties is cleared before this page's keys are put, and a null protocol or package name
     * becomes an empty string.
     */
    private void handleUT(ProtocolData protocolData) {
    	
    	if(null == protocolData){
    		return;
    	}
    	
        String clientBusinessData = CoreManager.getIController().getSessionManager().getClientBusinessData();
        
        String showId = "";
        
        if(!TextUtils.isEmpty(clientBusinessData)){
        	showId = X1Utils.getVideoIdFromClientBusinessData(clientBusinessData);
        }
        
    	mProperties.clear();

		mPageName = "voice_video_definition";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
        mProperties.put("show_id", showId);
        mProperties.put("call_device", "x1box");
		
        customPageHit();
    }
}
