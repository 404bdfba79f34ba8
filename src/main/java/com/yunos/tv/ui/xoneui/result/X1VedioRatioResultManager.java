/*
 * Builds the single-line video aspect-ratio result within the X1ResultManager flow. createView
 * accepts a non-empty ResultItemsList, stores it in the inherited mResultItemsList, records a page
 * hit through handleUT, and returns a new X1SingleLineVideoRatioView. Only the context goes to the
 * view; the item list is reached through the inherited field.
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
import com.yunos.tv.ui.xoneui.resultview.X1SingleLineVideoRatioView;
import com.yunos.tv.utils.AppLog;

/**
 * 视频画面比例结果, 单行显示
 */
public class X1VedioRatioResultManager<T extends BaseResultItem> extends X1ResultManager<T> {

    public static final String TAG = "X1CommonResultManager";

    public X1VedioRatioResultManager(Context context) {
    	super(context);
    }

    /**
     * Gives null for a missing payload, a payload that is not a ResultItemsList, or an empty item
     * list. mDomain and mResultItemsList are replaced before the emptiness check, so an empty list
     * still overwrites them.
     */
    @Override
    protected X1ResultView createView(int sessionId, ProtocolData data) {
        X1SingleLineVideoRatioView X1SingleLineVideoRatioView = null;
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
            	AppLog.d(TAG, "Selection ,mResultItemsList.items.size = " + mResultItemsList.items.size());
            	
            	handleUT(data);
            	
            	X1SingleLineVideoRatioView = new X1SingleLineVideoRatioView(mContext);
            }
        }	
        
        return X1SingleLineVideoRatioView;
    }

    /**
     * Takes show_id from the video id that X1Utils finds in the session's client business data, or
     * leaves it empty when that data is empty. It clears mProperties, then reports under
     * voice_video_ratio with a null protocol or package name stored as an empty string.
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

		mPageName = "voice_video_ratio";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
        mProperties.put("show_id", showId);
        mProperties.put("call_device", "x1box");
		
        customPageHit();
    }
}
