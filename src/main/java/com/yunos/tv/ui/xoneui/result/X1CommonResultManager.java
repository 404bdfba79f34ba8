/*
 * Builds the result view for a full-search response and handles the "More" voice command.
 * createView takes a FullSearchData payload and keeps only its first result group in the inherited
 * mResultItemsList. It picks a video, two-line video or app view from that group's type and item
 * count. Before building the view it calls handleUT, which fills mProperties and the page names
 * and then reports a page hit. onPretreatedResult opens the group's more-URI for "More" and reads
 * mResultItemsList, so it relies on a prior createView; every other command goes to the
 * superclass.
 */
package com.yunos.tv.ui.xoneui.result;

import android.content.Context;
import android.text.TextUtils;

import com.yunos.tv.ui.xoneui.utils.X1Utils;
import com.yunos.tv.kernel.model.fullsearch.BaseResultItem;
import com.yunos.tv.kernel.model.fullsearch.FullSearchData;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.kernel.protocol.ProtocolUIData;
import com.yunos.tv.kernel.protocol.ReturnCode;
import com.yunos.tv.ui.xoneui.R;
import com.yunos.tv.ui.xoneui.resultview.X1ResultVideoView;
import com.yunos.tv.ui.xoneui.resultview.X1ResultView;
import com.yunos.tv.ui.xoneui.resultview.X1SingleLineAppView;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class X1CommonResultManager<T extends BaseResultItem> extends X1ResultManager<T> {
    public static final String TAG = "X1CommonResultManager";
    /**
     * Refreshed from X1Utils.isFirstSearch() each time createView reaches a non-empty result list,
     * then passed on to the new view.
     */
    private boolean firstSearch = false;

    public X1CommonResultManager(Context context) {
        super(context);
    }

    @Override
    protected X1ResultView createView(int seesionId, ProtocolData protocolData) {
        X1ResultView view = null;
        // The cast assumes the payload is a FullSearchData; any other object type throws
        // ClassCastException here. The field is overwritten even when this call ends up returning
        // a null view.
        mFullSearchData = (FullSearchData) protocolData.getData();

        if (null != mFullSearchData) {
            ArrayList<ResultItemsList> resultList = mFullSearchData.getSearchData();
            if (null != resultList && resultList.size() > 0) {
                mDomain = protocolData.getDomain();
                mFullSearchData.setSearchData(resultList);

                firstSearch = X1Utils.isFirstSearch();
                AppLog.d(TAG, "createView, firstSearch = " + firstSearch);

                // Only the first group decides the view; if it is null or has no items, view stays
                // null and the caller gets null.
                mResultItemsList = resultList.get(0);
                if (mResultItemsList == null || mResultItemsList.items == null || mResultItemsList.items.size() <= 0) {
                    AppLog.d(TAG, "processFullSearchResult itemsList = null.");
                } else {
                    ProtocolUIData protocolUIData = protocolData.getUiData();
                    mSearchId = (null == protocolUIData.getSearchId() ? "" : protocolUIData.getSearchId());
                    int dataType = protocolData.getType();

                    mIsRecommend = false;
                    // Recommendation mode needs both exactly one result group and protocol type 2;
                    // two groups of type 2, or one group of type 1, leave it false.
                    if (mFullSearchData.getSearchDataListSize() == 1) {
                        if (dataType == 2) {
                            mIsRecommend = true;
                        }
                    }

                    // Runs after mSearchId is assigned because handleUT copies mSearchId into the
                    // "search_id" property.
                    handleUT(protocolData);

                    String type = mResultItemsList.type;
                    if (type.equals("video")) {
                        int videoCount = mResultItemsList.getCount();

                        // Example: with mOnelineSize 5, a count of 4 gives the one-line view,
                        // while a count of 7 sets mlineCount to 2 and inflates the two-line
                        // layout.
                        if (mOnelineSize >= videoCount) {
                            view = new X1ResultVideoView(mContext);
                        } else {
                            mlineCount = 2;
                            view = new X1ResultVideoView(mContext, R.layout.speaker_search_result_two_line);
                        }
                    } else {
                        // Any type other than "video" or "app" falls back to the plain video view.
                        if (type.equals("app")) {
                            view = new X1SingleLineAppView(mContext);
                        } else {
                            view = new X1ResultVideoView(mContext);
                        }
                    }

                    view.setFirstSearch(firstSearch);
                }
            }
        }

        return view;
    }

    @Override
    public ReturnCode onPretreatedResult(
            int seesionId, ProtocolData data,
            String commandDomain, String command, JSONObject commandParams, String question
    ) {
        ReturnCode rc = ReturnCode.CONTINUE;

        // Only a "More" domain, compared case-insensitively, is handled here. If openMore returns
        // CONTINUE because there is no URI or opening failed, the superclass still sees the
        // command.
        if (!TextUtils.isEmpty(commandDomain)) {
            if ("More".equalsIgnoreCase(commandDomain)) {
                rc = openMore();
            }
        }

        if (rc == ReturnCode.CONTINUE) {
            rc = super.onPretreatedResult(seesionId, data, commandDomain, command, commandParams, question);
        }
        return rc;
    }

    private ReturnCode openMore() {
        // Returns STOP only when the URI is non-empty and openURI does not throw; an exception is
        // printed and leads to CONTINUE.
        try {
            String uri = getMoreUri();
            if (!TextUtils.isEmpty(uri)) {
                AppUtils.openURI(mContext, uri, false);
                return ReturnCode.STOP;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ReturnCode.CONTINUE;
    }

    private String getMoreUri() {
        // Null when there is no current list or hasNext is false, which openMore treats as nothing
        // to open.
        return (mResultItemsList != null && mResultItemsList.hasNext) ? mResultItemsList.moreUri : null;
    }

    private void handleUT(ProtocolData protocolData) {
        if (protocolData == null) return;

        FullSearchData fullSearchData = (FullSearchData) protocolData.getData();

        // Cleared first so keys from an earlier result, such as "result", do not carry over into
        // this report.
        mProperties.clear();
        if (fullSearchData.getSearchDataListSize() == 1) {
            if (protocolData.getType() == 2) { // 推荐
                mPageName = "recommend_app";
                mClickPageName = "click_recommend_app";
            } else {
                mPageName = "voice_result_only";
                mClickPageName = "click_voice_result_only";
            }
        } else {
            // With several groups, each adds "title:totalText" joined by "&"; for example, groups
            // Movies/10 and Apps/3 give "Movies:10&Apps:3".
            String ret = "";
            ArrayList<ResultItemsList> itemList = fullSearchData.getSearchData();
            for (ResultItemsList items : itemList) {
                if (!TextUtils.isEmpty(ret)) {
                    ret += "&";
                }

                ret += items.title + ":" + items.totalText;
            }

            mProperties.put("result", ret);
            mPageName = "voice_search_result";
            mClickPageName = "click_voice_search_result";
        }

        ProtocolUIData protocolUIData = protocolData.getUiData();
        mProperties.put("search_id", (mSearchId == null ? "" : mSearchId));
        mProperties.put("protocal", protocolUIData.getProtocol() == null ? "" : protocolUIData.getProtocol());
        mProperties.put("from_apk_name", protocolUIData.getPackageName() == null ? "" : protocolUIData.getPackageName());
        mProperties.put("call_device", "x1box");

        // Called last, after both page names and every property have been set.
        customPageHit();
    }

}
