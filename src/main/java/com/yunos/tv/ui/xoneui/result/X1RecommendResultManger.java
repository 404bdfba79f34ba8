/*
 * Builds an X1RecommendView from a RecommendInfo payload. It passes in the payload's big and small
 * info lists and a first-guide flag read from X1Utils.isFirstGrant. createResultView checks the
 * payload type and stores the domain and info. It then records a page hit that includes the guide
 * flag, and finally creates the view. destroyManager tears the view down and clears the stored
 * info, after which getResultView returns null.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.view.View;

import com.yunos.tv.cachemanager.model.RecommendInfo;
import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.ui.xoneui.recommend.X1RecommendView;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.utils.AppLog;

public class X1RecommendResultManger extends BaseMainResultManager {
    public static final String TAG = "X1RecommendResultManger";

    private X1RecommendView mX1RecommendView;
    RecommendInfo mRecommendInfo;

    private boolean firstGuide = false;

    public X1RecommendResultManger(Context context) {
        super(context);
    }

    @Override
    public View createResultView(int seesionId, ProtocolData protocolData, CacheConsants.UIStyle style) {
        // protocolData is read with no null check, so a null argument throws here.
        int dataType = protocolData.getType();

        AppLog.d(TAG, "createResultView, dataType = " + dataType);

        Object objectData = protocolData.getData();
        // Both checks run before any field is set, so a null or wrong-typed payload returns null
        // and leaves mDomain and mRecommendInfo as they were.
        if (objectData == null) {
            AppLog.e(TAG, "object == null");
            return null;
        } else if (!(objectData instanceof RecommendInfo)) {
            AppLog.e(TAG, "object is not RecommendInfo");
            return null;
        }

        mDomain = protocolData.getDomain();
        mRecommendInfo = (RecommendInfo) protocolData.getData();
        // Read before handleUT because the "is_guide" property is taken from this flag.
        firstGuide = X1Utils.isFirstGrant();
        AppLog.d(TAG, "createResultView, firstGuide = " + firstGuide);

        if (mRecommendInfo == null) {
            AppLog.e(TAG, "mRecommendInfo = null.");
            return null;
        } else {
            handleUT(protocolData);
            mX1RecommendView = new X1RecommendView(mContext);
            mX1RecommendView.setFirstGuide(firstGuide);
            // The same flag and both info lists from the payload are handed to the new view before
            // it is returned.
            mX1RecommendView.updateSceneTipInfo(mRecommendInfo.bigInfos, mRecommendInfo.smallInfos);
            return mX1RecommendView;
        }
    }

    @Override
    public View getResultView() {
        return mX1RecommendView;
    }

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
        if (mX1RecommendView != null) {
            // destroyAllView runs before the reference is dropped, so the view releases its
            // children first.
            mX1RecommendView.destroyAllView();
            mX1RecommendView = null;
        }

        mRecommendInfo = null;
    }

    private void handleUT(ProtocolData protocolData) {
        if (protocolData == null) return;

        mProperties.clear();
        mProperties.put("call_device", "x1box");
        // Stored as text, so the property holds either "true" or "false".
        mProperties.put("is_guide", String.valueOf(firstGuide));
        mPageName = "voice_recommend";
        ProtocolUIData protocolUIData = protocolData.getUiData();
        mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());

        customPageHit();
    }
}
