/*
 * Builds an X1ResultVideoView for a non-empty ResultItemsList payload, storing the payload's
 * domain and list in inherited fields first. Unlike the other managers, handleUT is empty, so no
 * page-hit properties are recorded. TAG has the same value as in X1CommonResultManager, so log
 * lines from the two classes share one tag.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;

import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.ui.xoneui.resultview.X1ResultVideoView;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.utils.AppLog;

public class X1HistoryFavorResultManager<T extends BaseResultItem> extends X1ResultManager<T> {
    public static final String TAG = "X1CommonResultManager";

    public X1HistoryFavorResultManager(Context context) {
        super(context);
    }

    @Override
    protected X1ResultView createView(int seesionId, ProtocolData protocolData) {
        X1ResultView view = null;

        int dataType = protocolData.getType();

        AppLog.d(TAG, "Selection,dataType = " + dataType);

        // A null payload or one that is not a ResultItemsList returns null before any field is
        // changed.
        Object objectData = protocolData.getData();
        if (objectData == null) {
            AppLog.e(TAG, "object == null");
            return null;
        } else if (!(objectData instanceof ResultItemsList)) {
            AppLog.e(TAG, "object is not ResultItemsList");
            return null;
        }
        mDomain = protocolData.getDomain();
        mResultItemsList = (ResultItemsList) protocolData.getData();
        // An empty or missing item list returns a null view, even though mDomain and
        // mResultItemsList have already been replaced.
        if (mResultItemsList == null
                || mResultItemsList.items == null
                || mResultItemsList.items.size() == 0) {
            AppLog.e(TAG, "processFullSearchResult itemsList = null.");
        } else {
            AppLog.d(TAG, "Selection ," + "mResultItemsList.items.size = " + mResultItemsList.items.size());
            handleUT(protocolData);
            view = new X1ResultVideoView(mContext);
        }
        return view;

    }

    /**
     * Empty body, so creating this view clears no properties and reports no page hit.
     */
    private void handleUT(ProtocolData protocolData) {
    }
}
