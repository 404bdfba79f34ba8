/*
 * Shows a ResultItemsList payload in a single-line film-news view and pages through it by voice.
 * createView checks the payload type, stores the domain and the list in inherited fields, and
 * fixes mOnelineSize at 3. It then records a page hit through handleUT before building the view.
 * The next and previous page commands move the inherited mCurrentPage within 0 to mPageTotalCount
 * - 1, refresh through updateCurPageData, and report written and spoken text through feedbackToUI.
 * Selecting an item by index does nothing and returns CONTINUE.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;

import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.ui.xoneui.resultview.X1SingleLineFilmNewsView;
import com.yunos.tv.utils.AppLog;

public class X1FilmNewsResultManager<T extends BaseResultItem> extends X1ResultManager<T> {
    public static final String TAG = "X1FilmNewsResultManager";

    public X1FilmNewsResultManager(Context context) {
        super(context);
    }

    @Override
    protected X1ResultView createView(int seesionId, ProtocolData protocolData) {
        X1ResultView view = null;

        int dataType = protocolData.getType();

        AppLog.d(TAG, "Selection,dataType = " + dataType);

        // The null and ResultItemsList checks run before any field changes, so a wrong payload
        // returns null and leaves mDomain and mResultItemsList as they were.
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
        // An empty or missing item list still returns a null view, but by now mDomain and
        // mResultItemsList already hold the new payload.
        if (mResultItemsList == null
                || mResultItemsList.items == null
                || mResultItemsList.items.size() == 0) {
            AppLog.e(TAG, "processFullSearchResult itemsList = null.");
        } else {
            AppLog.d(TAG, "Selection ," + "mResultItemsList.items.size = " + mResultItemsList.items.size());
            // Set before handleUT and before the view is built, so the view is created with this
            // size already in place.
            mOnelineSize = 3;
            handleUT(protocolData);
            view = new X1SingleLineFilmNewsView(mContext);
        }
        return view;

    }

    @Override
    protected ReturnCode openSelectListIndex(ProtocolData protocolData, int index) {

        // Item selection by index is not acted on for this view; the command is passed back with
        // CONTINUE.
        return ReturnCode.CONTINUE;
    }

    @Override
    protected ReturnCode selectListNextPart(ProtocolData protocolData) {
        boolean notifyChange = true;
        boolean feedbackSuccess = false;
        String written = null;
        int writtenResId = -1;
        String spoken = null;
        int spokenResId = -1;
        int currentPage = mCurrentPage;
        int pageCountTotal = mPageTotalCount;
        int nextPage = currentPage + 1;
        // 如果是最后一页或者为0页,不再切页
        if (currentPage < pageCountTotal - 1) {
            mCurrentPage = nextPage;
            // The page index is updated first, so updateCurPageData loads the new page's data.
            updateCurPageData(notifyChange);
            written = "已为您切换到下一页";
            writtenResId = R.string.next_page_success;
            spoken = null;
            spokenResId = R.string.x1_switch_page_sucess;
            feedbackSuccess = true;
        } else {
            written = null;
            writtenResId = R.string.last_page;
            spoken = null;
            spokenResId = R.string.last_page;
            feedbackSuccess = false;
        }
        // Both branches go through feedbackToUI; only the text resources and the success flag
        // differ.
        return feedbackToUI(protocolData, written, writtenResId, spoken, spokenResId, feedbackSuccess);
    }

    @Override
    protected ReturnCode selectListPreviouPart(ProtocolData protocolData) {
        boolean notifyChange = true;
        boolean feedbackSuccess = false;
        String written = null;
        int writtenResId = -1;
        String spoken = null;
        int spokenResId = -1;
        int currentPage = mCurrentPage;
        int previousPage = currentPage - 1;
        // 如果是第一页或者为0页,不再切页
        if (currentPage > 0) {
            mCurrentPage = previousPage;
            updateCurPageData(notifyChange);
            written = "已为您切换到上一页";
            writtenResId = R.string.previous_page_success;
            spoken = null;
            spokenResId = R.string.x1_switch_page_sucess;
            feedbackSuccess = true;
        } else {
            written = null;
            writtenResId = R.string.first_page;
            spoken = null;
            spokenResId = R.string.first_page;
            feedbackSuccess = false;
        }
        return feedbackToUI(protocolData, written, writtenResId, spoken, spokenResId, feedbackSuccess);
    }

    private void handleUT(ProtocolData protocolData) {
        if (protocolData == null) return;

        mProperties.clear();
        // "result" holds the item count as a string; for example, 12 items give "12".
        mProperties.put("result", String.valueOf(mResultItemsList.items.size()));
        mProperties.put("call_device", "x1box");
        mPageName = "voice_film_news";
        ProtocolUIData protocolUIData = protocolData.getUiData();
        // mSearchId is not assigned in this class, so it holds whatever value the inherited field
        // has, or an empty string if null.
        mProperties.put("search_id", (mSearchId == null ? "" : mSearchId));
        mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());

        customPageHit();
    }
}
