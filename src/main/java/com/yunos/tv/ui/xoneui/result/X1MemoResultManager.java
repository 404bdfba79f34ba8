/*
 * Shows the MemoItem entries of a ResultItemsList payload in an X1MemoView and handles the voice
 * paging commands on it. createResultView validates the payload, logs each item and records a page
 * hit. It then builds the view with the dialog listener and the memo list. onPretreatedResult
 * routes paging commands to scrollPageDown or scrollPageUp on mResultView, so they need a
 * successful createResultView and no destroyManager since. feedbackToUI writes the outcome text
 * back into the ProtocolData and returns PAUSE.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yunos.tv.cachemanager.utils.CacheConsants;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.FullSearchData;
import com.yunos.tv.kernel.model.fullsearch.MemoItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.common.interfaces.IListSelectListener;
import com.yunos.tv.ui.xoneui.resultview.BaseMainResultManager;
import com.yunos.tv.ui.xoneui.resultview.ResultPropertyInfo;
import com.yunos.tv.ui.xoneui.resultview.X1MemoView;
import com.yunos.tv.utils.AppLog;

import java.util.List;

import org.json.JSONObject;

public class X1MemoResultManager<T extends BaseResultItem> extends BaseMainResultManager implements IListSelectListener {
    /**
     * The tag value is not this class's name, so its log lines appear under "X1ResultManager".
     */
    public static final String TAG = "X1ResultManager";
    private ProtocolData mProtocolData;
    private X1MemoView mResultView;
    private int mSessionId;

    protected FullSearchData mFullSearchData;
    protected String mSearchId;
    protected ResultItemsList mResultItemsList;
    protected boolean mIsRecommend;

    public X1MemoResultManager(Context context) {
        super(context);
    }

    @Override
    public View createResultView(int seesionId, ProtocolData protocolData, CacheConsants.UIStyle style) {
        X1MemoView view = null;
        AppLog.d(TAG, "processFullSearchResult. " + "protocolData = " + protocolData);
        // Stored before the null check, so a null argument also replaces the previous
        // mProtocolData with null.
        mProtocolData = protocolData;

        if (protocolData == null) return null;
        mDomain = protocolData.getDomain();
        // The cast assumes a ResultItemsList payload; any other object type throws
        // ClassCastException. A null payload returns null.
        ResultItemsList resultItemsList = (ResultItemsList) protocolData.getData();
        if (resultItemsList == null) return null;

        List<MemoItem> memoItems = resultItemsList.items;
        // A null or empty list returns before handleUT, so no page hit is recorded and mResultView
        // keeps any earlier view.
        if (memoItems == null || memoItems.size() == 0) return null;

        for (int i = 0; i < memoItems.size(); i++) {
            MemoItem memoItem = memoItems.get(i);
            AppLog.d(TAG, "dealDomainAIMemo " + "memoItems[" + i + "] = " + String.valueOf(memoItem));
        }
        // The page hit is recorded before the view is built, using only the UI data from
        // protocolData.
        handleUT(protocolData);
        this.mSessionId = seesionId;

        mResultView = new X1MemoView(mContext);
        if (mResultView == null) {
            AppLog.e(TAG, "createView mResultView is null, sessionId = " + seesionId);
            return null;
        }

        // The listener and memo list are attached before the view is returned, so the caller
        // receives a view that already has its content.
        mResultView.setOnDialogListener(getOnDialogListener());
        mResultView.setMemoList(memoItems);
        view = mResultView;

        return view;
    }

    @Override
    public View getResultView() {
        return mResultView;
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
    public ReturnCode onPretreatedResult(
            int seesionId, ProtocolData data,
            String commandDomain, String command, JSONObject commandParams, String question
    ) {
        AppLog.d(TAG, "onPretreatedResult " + "commandDomain = " + commandDomain + " ;command = " + command + ";question = " + question);
        ReturnCode rc = ReturnCode.CONTINUE;

        // An empty domain and any unmatched domain both leave CONTINUE. Next and Previous act only
        // with command "/Item", while SwitchGroup pages forward whatever the command is. Every
        // match is case-insensitive, so "next" with "/item" also pages.
        if (TextUtils.isEmpty(commandDomain)) {
        } else if (("Next".equalsIgnoreCase(commandDomain) && "/Item".equalsIgnoreCase(command))
                || ("SwitchGroup".equalsIgnoreCase(commandDomain))) {
            rc = selectListNextPart(data);
        } else if ("Previous".equalsIgnoreCase(commandDomain) && "/Item".equalsIgnoreCase(command)) {
            rc = selectListPreviouPart(data);
        } else if ("Retract".equalsIgnoreCase(commandDomain)) {
            // Retract is stopped here without touching the view.
            rc = ReturnCode.STOP;
        }

        return rc;
    }

    @Override
    public void destroyManager() {
        // destroyAllView runs before the reference is dropped; after this, the paging methods have
        // no view to scroll and must not run.
        if (mResultView != null) {
            mResultView.destroyAllView();
            mResultView = null;
        }
        mProtocolData = null;
        mFullSearchData = null;
    }

    @Override
    public void onListSelect(int index) {

    }

    protected ReturnCode selectListNextPart(ProtocolData protocolData) {
        // If scrollPageDown returns true, the success strings are used and feedbackSuccess is
        // true. Otherwise last_page serves as both written and spoken text and feedbackSuccess is
        // false.
        return mResultView.scrollPageDown() ? feedbackToUI(protocolData, null, R.string.next_page_success_2, null, R.string.x1_switch_page_sucess, true) : feedbackToUI(protocolData, null, R.string.last_page, null, R.string.last_page, false);
    }

    protected ReturnCode selectListPreviouPart(ProtocolData protocolData) {
        // Mirrors the forward case: a failed scrollPageUp uses first_page for both written and
        // spoken text.
        return mResultView.scrollPageUp() ? feedbackToUI(protocolData, null, R.string.previous_page_success_2, null, R.string.x1_switch_page_sucess, true) : feedbackToUI(protocolData, null, R.string.first_page, null, R.string.first_page, false);
    }

    protected ReturnCode feedbackToUI(
            ProtocolData protocolData,
            String written, int writtenResId, String spoken, int spokenResId, boolean feedbackSuccess
    ) {
        // A resource id is used only when the given text is empty and the id is not negative; -1
        // means no resource. For example, spoken null with R.string.last_page speaks that string.
        protocolData.setSpokenText(TextUtils.isEmpty(spoken) && (spokenResId >= 0) ? mContext.getString(spokenResId) : spoken);
        if (TextUtils.isEmpty(written) && (writtenResId >= 0)) {
            written = mContext.getString(writtenResId);
        }
        protocolData.setWrittenText(written);
        // The written text replaces the payload data, so the ProtocolData no longer holds the memo
        // list after this call. The type is set to 4, and PAUSE is returned on both success and
        // failure.
        protocolData.setData(written);
        protocolData.setOpenFarMic(feedbackSuccess);
        protocolData.setType(4);

        return ReturnCode.PAUSE;
    }

    private void handleUT(ProtocolData protocolData) {
        if (protocolData == null) return;

        // Cleared before refilling; unlike the search managers, no "search_id" is added here.
        mProperties.clear();
        mProperties.put("call_device", "x1box");
        mPageName = "voice_memo";
        ProtocolUIData protocolUIData = protocolData.getUiData();
        mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());

        customPageHit();
    }
}
