/*
 * Shows a single takeout dish on the result screen. createResultView checks that the protocol data
 * holds a non-empty ResultItemsList and records a page hit. It then fills a new dish view from the
 * first item, which it casts to DishItem. destroyManager releases the view and the list, so
 * getResultView returns null afterwards.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.DishItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1TakeoutDishView;
import com.yunos.tv.utils.AppLog;

public class X1TakeoutDishResultManager<T extends BaseResultItem> extends BaseMainResultManager {
    private static final String TAG = "X1TakeoutDishResultManager";

    private X1TakeoutDishView mX1TakeoutDishView;
    private ResultItemsList mResultItemsList;

    public X1TakeoutDishResultManager(Context context) {
        super(context);
    }

    @Override
    public View createResultView(int sessionId, ProtocolData protocolData, CacheConsants.UIStyle defaultUIStyle) {
        int dataType = protocolData.getType();
        AppLog.d(TAG, "createResultView, dataType = " + dataType);
        Object object = protocolData.getData();
        if (object == null) {
            AppLog.e(TAG, "object == null");
            return null;
        } else if (!(object instanceof ResultItemsList)) {
            AppLog.e(TAG, "object is not ResultItemsList");
            return null;
        }
        mDomain = protocolData.getDomain();
        mResultItemsList = (ResultItemsList) (protocolData.getData());
        // An empty list also yields null, since there is no dish to show.
        if (mResultItemsList == null || mResultItemsList.items == null || mResultItemsList.items.size() == 0) {
            AppLog.e(TAG, "itemsList = null.");
            return null;
        }

        AppLog.d(TAG, "Selection ,mResultItemsList.items.size = " + mResultItemsList.items.size());
        // The hit is recorded before the view is built, so it is logged even if building the view
        // then fails.
        handleUT(protocolData);

        mX1TakeoutDishView = new X1TakeoutDishView(mContext);
        // Only the first item is shown; the rest of the list is ignored.
        DishItem dishItem = (DishItem) mResultItemsList.items.get(0);
        mX1TakeoutDishView.updateTakeoutDishData(dishItem);
        return mX1TakeoutDishView;
    }

    @Override
    public View getResultView() {
        return mX1TakeoutDishView;
    }

    @Override
    public int getViewType() {
        // Always 0 and no property info, unlike the list managers, which derive both from their
        // data.
        return 0;
    }

    @Override
    public ResultPropertyInfo getResultPropertyInfo() {
        return null;
    }

    @Override
    public void destroyManager() {
        if (mX1TakeoutDishView != null) {
            mX1TakeoutDishView.destroyAllView();
            mX1TakeoutDishView = null;
        }
        mResultItemsList = null;
    }

    private void handleUT(ProtocolData protocolData) {
        if (protocolData != null) {
            // The shared properties map is cleared first so keys from an earlier hit are not sent
            // again; missing protocol or package names are recorded as empty strings.
            mProperties.clear();
            mProperties.put("call_device", "x1box");
            mPageName = "voice_takeout_dish";
            ProtocolUIData uiData = protocolData.getUiData();
            mProperties.put("protocal", uiData.getProtocol() != null ? uiData.getProtocol() : "");
            mProperties.put("from_apk_name", uiData.getPackageName() != null ? uiData.getPackageName() : "");
            customPageHit();
        }
    }
}
