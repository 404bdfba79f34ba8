/*
 * Holds a full search response as a list of ResultItemsList groups and looks them up by itemID.
 */
package com.yunos.tv.kernel.model.fullsearch;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FullSearchData {
    public static final String TAG = "FullSearchData";

    /**
     * Shared by reference: getSearchData returns this list and setSearchData stores the given one
     * without copying, so a change on either side shows on the other. It must stay non-null,
     * because every method iterates it or takes its size.
     */
    private ArrayList<ResultItemsList> mSearchDataList = new ArrayList<>();

    /**
     * Empties each group's items before dropping the groups, so a list a caller still holds from
     * getItemsList is also emptied.
     */
    public void releaseData() {
        for (ResultItemsList itemsList : mSearchDataList) {
            itemsList.items.clear();
        }
        mSearchDataList.clear();
    }

    /**
     * Scans in order and returns the first group whose itemID matches; a null or empty id returns
     * null without scanning.
     */
    public ResultItemsList getList(String itemID) {
        if (!TextUtils.isEmpty(itemID)) {
            for (ResultItemsList commitList : mSearchDataList) {
                if (TextUtils.equals(itemID, commitList.itemID)) {
                    return commitList;
                }
            }
        }
        return null;
    }

    public List<SearchCommonItem> getItemsList(String itemID) {
        ResultItemsList itemsList = getList(itemID);
        // The group is a raw type, so its list is returned without a type check and its elements
        // are not guaranteed to be SearchCommonItem.
        return itemsList != null ? itemsList.items : null;
    }

    public ArrayList<ResultItemsList> getSearchData() {
        return mSearchDataList;
    }

    public void setSearchData(ArrayList<ResultItemsList> searchData) {
        mSearchDataList = searchData;
    }

    public int getSearchDataListSize() {
        return mSearchDataList.size();
    }

    @Override
    public String toString() {
        // Each group is written after ", ", so groups A and B give FullSearchData{, A, B} with a
        // leading separator.
        StringBuilder buffer = new StringBuilder();
        for (ResultItemsList itemsList : mSearchDataList) {
            buffer.append(", ");
            buffer.append(itemsList.toString());
        }
        return "FullSearchData{"
                + buffer.toString()
                +  "}";
    }
}
