/*
 * Turns JSON arrays of playback options into item lists plus a prompt text, all stored on a
 * ProtocolData supplied by the caller. Each static method parses the array and builds one item per
 * JSON object. It marks as selected each item whose "index" string equals the current index, and
 * formats the prompt from string resources using the array length. It then stores a
 * ResultItemsList holding the items and the current index through setData. Parse errors are caught
 * and printed, and the same data object is returned in every case.
 */
package com.yunos.tv.cachemanager.model;

import android.text.TextUtils;

import com.yunos.tv.cachemanager.R;
import com.yunos.tv.cachemanager.utils.AppContextType;
import com.yunos.tv.cachemanager.utils.MainApplication;
import com.yunos.tv.cachemanager.utils.ResUtils;
import com.yunos.tv.kernel.model.fullsearch.DefinitionInfo;
import com.yunos.tv.kernel.model.fullsearch.RatioInfo;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.model.fullsearch.VideoDefinitionItem;
import com.yunos.tv.kernel.model.fullsearch.VideoRatioItem;
import com.yunos.tv.kernel.model.fullsearch.VideoSelectionItem;
import com.yunos.tv.kernel.protocol.ProtocolData;
import com.yunos.tv.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolDataBuilder {
    
    private static final String TAG = "ProtocolDataBuilder";

    // 解析清晰度结果
    public static ProtocolData parserDefinition(ProtocolData data, DefinitionInfo definitionInfo) {
        // getDefinition() must hold a JSON array of objects with "index", "name" and "needVipTip";
        // a missing key reads as an empty string or false through the opt getters.
        String definitionJson = definitionInfo.getDefinition();
        AppLog.d(TAG, "parserDefinition definitionJson = " + definitionJson);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(definitionJson);
            int definitionCount = jsonArray.length();
            JSONObject subTitleObj;
            String willText;
            List<VideoDefinitionItem> itemList = new ArrayList();
            // With an empty array no items are added, and the prompt falls back to the
            // no-definition string while the item list stays empty.
            if (jsonArray != null && definitionCount > 0) {
                for (int index = 0; index < definitionCount; index++) {
                    // optJSONObject returns null for entries that are not objects, so such entries
                    // are skipped, but definitionCount still counts them in the prompt.
                    subTitleObj = jsonArray.optJSONObject(index);
                    if (subTitleObj != null) {
                        VideoDefinitionItem definitionItem = new VideoDefinitionItem();
                        definitionItem.itemId = subTitleObj.optString("index");
                        // The name is wrapped in full-width quotation marks for display, e.g. a
                        // name of 1080P becomes “1080P”.
                        definitionItem.title = "“" + subTitleObj.optString("name") + "”";
                        definitionItem.needVipTip = subTitleObj.optBoolean("needVipTip");
                        // Ids are compared as strings, so "1" and "01" differ; TextUtils.equals
                        // treats two nulls as equal, and every item whose id matches is selected.
                        if (TextUtils.equals(definitionItem.itemId, definitionInfo.getIndex())) {
                            definitionItem.isSelected = true;
                        }
                        AppLog.d(TAG, "parserDefinition i = " + index + " ;itemId = " + definitionItem.itemId
                                + " ;title = " + definitionItem.title + ";needVipTip = " + definitionItem.needVipTip);
                        itemList.add(definitionItem);
                    }
                }
                // The format string takes the array length as its integer argument and the label
                // resource as its string argument, e.g. 3 entries gives a prompt built from 3 and
                // that label.
                willText = String.format(ResUtils.getString(R.string.x1_which_choose), definitionCount,
                        ResUtils.getString(R.string.x1_video_definition));
            } else {
                willText = MainApplication.getApplication().getString(R.string.x1_command_no_definition);
            }
            ResultItemsList itemsList = new ResultItemsList();
            itemsList.items = itemList;
            itemsList.curIndex = definitionInfo.getIndex();
            // Type code 12 sets this result apart from the ratio result, which uses 13.
            data.setType(12);
            data.setWrittenText(willText);
            data.setData(itemsList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }
    
    // 解析选集结果
    public static ProtocolData parserSelection(AppContextType.PageType pageType, ProtocolData data, String generalJson,String curIndex) {
        JSONArray jsonArray;
        try {
            // Unlike the other two parsers, the array arrives as a raw string and the current
            // index comes from the caller rather than from an info object.
            jsonArray = new JSONArray(generalJson);
            int selectionCount = jsonArray.length();
            JSONObject subTitleObj;
            // These defaults apply when the array is empty: the no-selection prompt and the "ji"
            // label, with the item list left empty.
            String willText = ResUtils.getString(R.string.x1_which_choose_selection_none);
            String itemDesc = ResUtils.getString(R.string.x1_video_selection_ji);
            boolean isSerial = true;
            if (selectionCount > 0) {
                // A null pageType makes the switch throw NullPointerException, which the Throwable
                // catch absorbs, so data returns unchanged. Movie and series pages keep the "ji"
                // label and the serial flag, variety-show pages switch to the "qi" label and
                // non-serial, and any other page type keeps the defaults.
                switch (pageType) {
                    case PAGE_TYPE_MOVIE_FULL_PLAY:
                    case PAGE_TYPE_MOVIE_DETAIL_PLAY:
                        itemDesc = ResUtils.getString(R.string.x1_video_selection_ji);
                        isSerial = true;
                        break;
                    case PAGE_TYPE_SERIES_DETAIL_PLAY:
                    case PAGE_TYPE_SERIES_FULL_PLAY:
                        itemDesc = ResUtils.getString(R.string.x1_video_selection_ji);
                        isSerial = true;
                        break;
                    case PAGE_TYPE_VERIETY_SHOW_DETAIL_PLAY:
                    case PAGE_TYPE_VERIETY_SHOW_FULL_PLAY:
                        itemDesc = ResUtils.getString(R.string.x1_video_selection_qi);
                        isSerial = false;
                        break;

                    default:
                        break;
                }
                willText = String.format(ResUtils.getString(R.string.x1_which_choose_selection), selectionCount,
                        itemDesc);
            }
            List<VideoSelectionItem> itemList = new ArrayList();
            // hasTitle becomes true as soon as any item has a non-empty "title", and that choice
            // decides the layout below.
            boolean hasTitle = false;
            for (int index = 0; index < selectionCount; index++) {
                subTitleObj = jsonArray.optJSONObject(index);
                if (subTitleObj != null) {
                    VideoSelectionItem selectionItem = new VideoSelectionItem();
                    selectionItem.itemId = subTitleObj.optString("index");
                    selectionItem.subTitle = subTitleObj.optString("sequence");
                    selectionItem.title = subTitleObj.optString("title");
                    if (!TextUtils.isEmpty(selectionItem.title)) {
                        hasTitle = true;
                    }
                    selectionItem.tipType = subTitleObj.optString("tipType");
                    selectionItem.tipValue = subTitleObj.optString("tipValue");
                    // Every item carries the same page-wide isSerial flag chosen by the switch.
                    selectionItem.isSerial = isSerial;
                    if (TextUtils.equals(selectionItem.itemId, curIndex)) {
                        selectionItem.isSelected = true;
                    }
                    itemList.add(selectionItem);
                }
            }
            ResultItemsList itemsList = new ResultItemsList();
            // Layout 1 is used whenever any item has a title; otherwise serial pages get 2 and
            // non-serial pages get 3. For example, a variety show whose items have no titles gets
            // 3.
            if (hasTitle) {
                itemsList.layoutType = 1;
            } else {
                if (isSerial) {
                    itemsList.layoutType = 2;
                } else {
                    itemsList.layoutType = 3;
                }
            }
            itemsList.items = itemList;
            itemsList.curIndex = curIndex;
            // No type code is set here, unlike parserDefinition and parserRatio, so data keeps its
            // incoming type.
            data.setWrittenText(willText);
            data.setData(itemsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return data;
    }
    
    // 解析比例结果
    public static ProtocolData parserRatio(ProtocolData data, RatioInfo ratioInfo) {
        // Follows the same steps as parserDefinition, but its items carry no VIP flag and the
        // result type is 13.
        String ratioJson = ratioInfo.getRatio();
        AppLog.d(TAG, "parserRatio ratioJson = " + ratioJson);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(ratioJson);
            int ratioCount = jsonArray.length();
            JSONObject subTitleObj;
            String willText;
            List<VideoRatioItem> itemList = new ArrayList();
            if (jsonArray != null && ratioCount > 0) {
                for (int index = 0; index < ratioCount; index++) {
                    subTitleObj = jsonArray.optJSONObject(index);
                    if (subTitleObj != null) {
                        VideoRatioItem ratioItem = new VideoRatioItem();
                        ratioItem.itemId = subTitleObj.optString("index");
                        ratioItem.title = "“" + subTitleObj.optString("name") + "”";
                        if (TextUtils.equals(ratioItem.itemId, ratioInfo.getIndex())) {
                            ratioItem.isSelected = true;
                        }
                        itemList.add(ratioItem);
                    }
                }
                willText = String.format(ResUtils.getString(R.string.x1_which_choose), ratioCount,
                        ResUtils.getString(R.string.x1_video_ratio));
            } else {
                // An empty array produces an empty item list with the no-ratio prompt.
                willText = MainApplication.getApplication().getString(R.string.x1_command_no_ratio);
            }
            ResultItemsList itemsList = new ResultItemsList();
            itemsList.items = itemList;
            itemsList.curIndex = ratioInfo.getIndex();
            data.setType(13);
            data.setWrittenText(willText);
            data.setData(itemsList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return data;
    }
}
