/*
 * Shows whether a takeout payment succeeded. createResultView accepts a Boolean payload, stores it
 * in payStatus, reports it through handleUT, and passes it to a new X1TakeoutPayStatusView. The
 * view lives in a field that getResultView returns and destroyManager releases.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1TakeoutPayStatusView;
import com.yunos.tv.utils.AppLog;

/**
 * 外卖支付状态结果, 显示支付是否成功
 */
public class X1TakeoutPayStatusResultManger extends BaseMainResultManager {

    private X1TakeoutPayStatusView mX1TakeoutPayStatusView;
    /**
     * Result of the last accepted payload. handleUT reads this field, so it must be assigned
     * before handleUT runs.
     */
    private boolean payStatus;

    public X1TakeoutPayStatusResultManger(Context context) {
        super(context);
    }

    /**
     * Returns null for a null or non-Boolean payload; any Boolean, true or false, produces a view.
     * The logs use the fixed tag BaseMainResultManager because this class defines no TAG.
     */
    @Override
    public View createResultView(int sessionId,final ProtocolData data, CacheConsants.UIStyle uiStyle) {
        View contentView = null;
        int dataType = data.getType();
        AppLog.d("BaseMainResultManager", "createResultView, dataType = " + dataType);
        Object object = data.getData();
        if (null == object) {
            AppLog.e("BaseMainResultManager", "object == null");
        } else if (!(object instanceof Boolean)) {
            AppLog.e("BaseMainResultManager", "object is not Boolean");
        } else {
            mDomain = data.getDomain();
            payStatus = (Boolean)data.getData();
            
            handleUT(data);
            
    		mX1TakeoutPayStatusView = new X1TakeoutPayStatusView(mContext);
    		mX1TakeoutPayStatusView.updateTakeoutPayStatusData(payStatus);
    		
    		contentView = mX1TakeoutPayStatusView;

        }
        return contentView;
    }

    @Override
    public View getResultView() { return mX1TakeoutPayStatusView; }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public ResultPropertyInfo getResultPropertyInfo() {
        return null;
    }

    @Override
    public void destroyManager() {
    	if(null != mX1TakeoutPayStatusView){
    		mX1TakeoutPayStatusView.destroyAllView();
    		mX1TakeoutPayStatusView = null;
    	}
    }
    
    /**
     * Besides the protocol, package and device keys, adds pay_result as the text of payStatus, so
     * true becomes "true". mProperties is cleared first so that values from an earlier result are
     * dropped.
     */
    private void handleUT(ProtocolData protocolData) {
    	
    	if(null == protocolData){
    		return;
    	}

    	mProperties.clear();
    	mProperties.put("call_device", "x1box");
    	mProperties.put("pay_result", String.valueOf(payStatus));
		mPageName = "voice_takeout_pay_result";
		
		ProtocolUIData protocolUIData = protocolData.getUiData();
		
		mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
		
        customPageHit();
    }

}
