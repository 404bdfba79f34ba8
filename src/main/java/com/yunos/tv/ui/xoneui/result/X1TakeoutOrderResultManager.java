/*
 * Builds the result view for a takeout-order reply. createResultView checks that the protocol
 * payload is a non-empty ResultItemsList, records a page hit through handleUT, and shows only the
 * first item, as an OrderItem, in an X1TakeoutOrderView. The view and the list stay in fields, so
 * getResultView can return the view later until destroyManager releases both. getViewType always
 * returns 0 and getResultPropertyInfo always returns null.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.OrderItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1TakeoutOrderView;
import com.yunos.tv.utils.AppLog;

/**
 * 外卖订单结果, 显示列表中的第一个订单
 */
public class X1TakeoutOrderResultManager<T extends BaseResultItem> extends BaseMainResultManager {

    private static final String TAG = "X1TakeoutDishResultManager";
    
    
    /**
     * Null until createResultView succeeds, and null again after destroyManager.
     */
    private X1TakeoutOrderView mX1TakeoutOrderView;
    
    private ResultItemsList mResultItemsList;

    public X1TakeoutOrderResultManager(Context context) {
        super(context);
    }

    /**
     * Returns null for a null payload, a payload of another type, or a list with no items. data
     * itself must be non-null, because getType is called on it first. mDomain and mResultItemsList
     * are overwritten even when the list turns out to be empty.
     */
    @Override
    public View createResultView(int sessionId,final ProtocolData data, CacheConsants.UIStyle uiStyle) {
        View contentView = null;
        int dataType = data.getType();
        AppLog.d(TAG, "createResultView, dataType = " + dataType);
        Object object = data.getData();
        if (null == object) {
            AppLog.e(TAG, "object == null");
        } else if (!(object instanceof ResultItemsList)) {
            AppLog.e(TAG, "object is not ResultItemsList");
        } else {
            mDomain = data.getDomain();
            mResultItemsList = (ResultItemsList)data.getData();
            if ((null == mResultItemsList) || (null == mResultItemsList.items) || (mResultItemsList.items.size() == 0)) {
                AppLog.e(TAG, "itemsList = null.");
            } else {
            	AppLog.d(TAG, "Selection ,mResultItemsList.items.size = " + mResultItemsList.items.size());
            	
            	handleUT(data);
            	
        		mX1TakeoutOrderView = new X1TakeoutOrderView(mContext);
        		// Only index 0 is displayed, and the cast throws ClassCastException if that item
        		// is not an OrderItem.
        		OrderItem orderItem = (OrderItem)mResultItemsList.items.get(0);
        		mX1TakeoutOrderView.updateTakeoutOrderData(orderItem);
        		
        		contentView = mX1TakeoutOrderView;
            }
        }	
        return contentView;
    }
    
    @Override
    public View getResultView() 
    { 
    	return mX1TakeoutOrderView; 
    }

	@Override
	public int getViewType(){
		return 0;
	}
    
    @Override
    public ResultPropertyInfo getResultPropertyInfo() { return null; }

    @Override
    public void destroyManager() {
    	if(null != mX1TakeoutOrderView){
    		mX1TakeoutOrderView.destroyAllView();
    		mX1TakeoutOrderView = null;
    	}
    	
    	mResultItemsList = null;
    }
    
    /**
     * Clears mProperties first so that keys from an earlier result do not carry over. It then sets
     * the page name and turns a null protocol or package name into an empty string before calling
     * customPageHit.
     */
    private void handleUT(ProtocolData protocolData) {
    	
    	if(null == protocolData){
    		return;
    	}

    	mProperties.clear();
    	mProperties.put("call_device", "x1box");
		mPageName = "voice_takeout_order";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
		
        customPageHit();
    }

}
