/*
 * Shows the takeout payment screen. createResultView accepts a non-empty String payload as the pay
 * code, records a page hit through handleUT, and hands the code to a new X1TakeoutPayView.
 * getResultView returns that view until destroyManager releases it.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1TakeoutPayView;
import com.yunos.tv.utils.AppLog;

/**
 * 外卖支付结果, 根据支付码显示支付界面
 */
public class X1TakeoutPayResultManager extends BaseMainResultManager {

    private static final String TAG = "X1TakeoutPayResultManager";
    
    
    private X1TakeoutPayView mX1TakeoutPayView;
    
    /**
     * Pay code from the last accepted payload; destroyManager does not reset it.
     */
    private String payCode;

    public X1TakeoutPayResultManager(Context context) {
        super(context);
    }

    /**
     * Returns null when the payload is null, is not a String, or is the empty string.
     * TextUtils.isEmpty only has the empty case left to catch, since null is already rejected
     * before the instanceof check.
     */
    @Override
    public View createResultView(int sessionId,final ProtocolData data, CacheConsants.UIStyle uiStyle) {
        View contentView = null;
        int dataType = data.getType();
        AppLog.d(TAG, "createResultView, dataType = " + dataType);
        Object object = data.getData();
        if (null == object) {
            AppLog.e(TAG, "object == null");
        } else if (!(object instanceof String)) {
            AppLog.e(TAG, "object is not String");
        } else {
            mDomain = data.getDomain();
            payCode = (String)data.getData();
            if (TextUtils.isEmpty(payCode)) {
                AppLog.e(TAG, "payCode = null.");
            } else {
            	
            	// The page hit is recorded before the view is constructed.
            	handleUT(data);
            	
        		mX1TakeoutPayView = new X1TakeoutPayView(mContext);
        		mX1TakeoutPayView.updateTakeoutPayData(payCode);
        		
        		contentView = mX1TakeoutPayView;
            }
        }	
        return contentView;
    }
    
    @Override
    public View getResultView() 
    { 
    	return mX1TakeoutPayView; 
    }

	@Override
	public int getViewType(){
		return 0;
	}
    
    @Override
    public ResultPropertyInfo getResultPropertyInfo() { return null; }

    @Override
    public void destroyManager() {
    	if(null != mX1TakeoutPayView){
    		mX1TakeoutPayView.destroyAllView();
    		mX1TakeoutPayView = null;
    	}
    	
    }
    
    /**
     * Reports under the page name voice_takeout_pay after clearing mProperties, with a null
     * protocol or package name replaced by an empty string.
     */
    private void handleUT(ProtocolData protocolData) {
    	
    	if(null == protocolData){
    		return;
    	}

    	mProperties.clear();
    	mProperties.put("call_device", "x1box");
		mPageName = "voice_takeout_pay";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
		
        customPageHit();
    }

}
