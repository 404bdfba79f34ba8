/*
 * Turns one JSON reply into a ProtocolData with its companion ProtocolExtra, both filled by the
 * single public entry point parseWholeResult. That method reads the top-level fields itself and
 * hands sub-objects to private static helpers: weather, chat and the dm action come from the first
 * "data" element's "detail", while app launch info, recommended apps, keywords and grouped search
 * results are collected across every "data" element and its "results". Helpers share no static
 * state; accumulators such as the FullSearchData and the app list are passed in and returned so
 * each call adds to the previous ones. The payload type is chosen afterwards by a fixed priority.
 */
package com.yunos.tv.kernel.protocol;

import android.text.TextUtils;

import com.yunos.tv.kernel.model.AppDetailInfo;
import com.yunos.tv.kernel.model.fullsearch.FullSearchData;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.kernel.model.fullsearch.SearchAppItem;
import com.yunos.tv.kernel.model.fullsearch.SearchCommonItem;
import com.yunos.tv.kernel.model.fullsearch.SearchMusicItem;
import com.yunos.tv.kernel.model.fullsearch.SearchShopItem;
import com.yunos.tv.kernel.model.fullsearch.SearchVideoItem;
import com.yunos.tv.kernel.model.weather.ForecastWeather;
import com.yunos.tv.kernel.model.weather.FutureWeather;
import com.yunos.tv.kernel.model.weather.RawWeatherData;
import com.yunos.tv.utils.AppInfoUtils;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.JsonUtils;
import com.yunos.tv.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolParser {
    private static final String TAG = "ProtocolParser";


    private final static int Label_Type_Month = 1;
    /**
     * Read by parserVideo as the labelType fallback when a video item has no usable "labelType".
     */
    private final static int Label_Type_Blue = 2;// 蓝v(或只是v)
    private final static int Label_Type_Solo = 3;// 独播
    private final static int Label_Type_Member_Free = 4;// 会员免费
    private final static int Label_Type_Member_Coupon = 5;// 会员点播


    /**
     * Any exception anywhere in the parse is caught and turns the whole result into null, so
     * callers get either a fully built object with code 0 or nothing. The setType codes are 1 for
     * search results, 3 for weather, 5 for chat, 14 for AI_OTHERS, 2 for recommended apps, and 7,
     * 8 or 0 for the domain-only replies without a "data" array.
     */
    public static ProtocolData parseWholeResult(JSONObject json) {
        AppLog.d(TAG, "parseMtopResult json = " + json);
        ProtocolData protocolData = null;
        try {
            protocolData = new ProtocolData();
            // The extra is attached before being filled; its fields are assigned further down, so
            // the same instance carries the final lists.
            ProtocolExtra protocolExtra = new ProtocolExtra(json);
            protocolData.setExtraData(protocolExtra);

            // 服务码
            protocolData.setServiceCode(json.optString("msgCode"));

            {// 解析answerType字段
                // A null fallback lets a missing field skip both checks; other values leave the
                // flag at whatever ProtocolData starts with.
                String answerType = json.optString("answerType", null);
                if (answerType != null) {
                    if ("DOUDI".equalsIgnoreCase(answerType)) {
                        protocolData.setFlag(2);
                    } else if ("RECOMMND".equalsIgnoreCase(answerType)) {
                        protocolData.setFlag(1);
                    }
                }
            }

            protocolExtra.daSessionId = json.optString("daSessionId");
            String semantic = json.optString("semantic");
            // The nlu mode is 1 only when "semantic" equals "DA" ignoring case, and 0 for anything
            // else, including a missing field.
            protocolData.setNluMode(StrUtils.equalsIgnoreCase(semantic,
                    "DA") ? 1 : 0);

            protocolData.setOpenFarMic(StrUtils.toBoolean(json.optString("openFarMic")));

            {
                String intent = json.optString("action");
                protocolData.setIntent(intent);
                // The intent is stored on protocolData only; nluResultJSON is explicitly cleared
                // so no earlier value is carried into this result.
                protocolExtra.nluResultJSON = null;
            }

            String spoken = JsonUtils.getJSONString(json, "spoken");
            String message = JsonUtils.getJSONString(json, "message");
            protocolData.setWrittenText(message);
            protocolData.setSpokenText(spoken);

            // 外部跳转
            List<String> toUrls = new ArrayList<String>();
            {// 外部跳转
                // Only a non-empty "toUri" is kept, so toUrls holds zero or one entry and is never
                // null.
                String url = JsonUtils.getJSONString(json, "toUri");
                if (!TextUtils.isEmpty(url)) {
                    toUrls.add(url);
                }
            }

            // 直接在第三方应用中的跳转
            List<AppDetailInfo> appDetailInfoList = new ArrayList<AppDetailInfo>();
            // A "toApp" object becomes the first AppDetailInfo in the list, ahead of any apps
            // found inside the "data" elements.
            parserToApp(appDetailInfoList, JsonUtils.getJSONObject(json, "toApp"));

            // Stays null unless some data element has a non-empty "keyword", so the extra's
            // keywords may be null rather than empty.
            List<String> keywords = null;

            JSONArray dataDatas = json.optJSONArray("data");
            String mainDomain = json.optString("domain"); // 服务端给出的主要domain
            // The top-level domain is set first and then replaced by the first data element's
            // domain when a "data" array is present.
            protocolData.setDomain(mainDomain);
            if (dataDatas != null && dataDatas.length() > 0) {
                JSONObject firstDataData = JsonUtils.getJSONObject(dataDatas, 0);
                String domain = firstDataData.optString("domain");
                protocolData.setDomain(domain);
                JSONObject firstDataDataDetail = JsonUtils.getJSONObject(firstDataData, "detail");
                // Only the first element's detail feeds the dm result, the weather and the chat
                // text; later elements contribute apps, keywords and search results only.
                protocolExtra.dmResultJson = parserDmResultJson(firstDataDataDetail);

                String chatText = null; // 闲聊回复
                RawWeatherData rawWeatherData = null; // 天气时要解析的数据

                DomainEnum domainEnum = DomainEnum.getDomainEnum(domain);
                // Weather and chat parsing are chosen from the first element's domain only; for
                // chat, parserChat also sets the emotion on protocolData as a side effect.
                switch (domainEnum) {
                    case WEATHER:
                        rawWeatherData = parserWeather(firstDataDataDetail);
                        break;
                    case CHAT:
                    case AI_OTHERS:
                        chatText = parserChat(protocolData, firstDataDataDetail);
                        break;
                    default:
                        break;
                }

                FullSearchData fullSearchData = new FullSearchData();
                FullSearchData tuijianApps = null;
                // Each element is processed in array order, so apps, keywords and recommended apps
                // keep the order the server sent.
                for (int i = 0; i < dataDatas.length(); i++) {
                    AppLog.d(TAG, "parseMtopResult dataDatas i = " + i);
                    JSONObject dataData = dataDatas.getJSONObject(i);
                    JsonUtils.getJSONString(dataData, "domain");
                    String dataDataName = JsonUtils.getJSONString(dataData, "name");
                    String dataDataSort = JsonUtils.getJSONString(dataData, "sort");
                    appDetailInfoList.addAll(parserOpenAppInfos(dataData));

                    // The returned object is reassigned because parseTuijianApp creates it lazily
                    // on the first non-empty "tuijianApps" array and reuses it afterwards.
                    tuijianApps = parseTuijianApp(tuijianApps,
                            JsonUtils.getJSONArray(dataData, "tuijianApps"));
                    String keyword = JsonUtils.getJSONString(dataData, "keyword");
                    if (!TextUtils.isEmpty(keyword)) {
                        if (keywords == null) {
                            keywords = new ArrayList<String>();
                        }
                        keywords.add(keyword);
                    }
                    JSONArray dataDataResults = JsonUtils.getJSONArray(dataData, "results");
                    if (dataDataResults != null && dataDataResults.length() > 0) {
                        for (int j = 0; j < dataDataResults.length(); j++) {
                            AppLog.d(TAG, "parseMtopResult dataDataResults j = " + j);
                            JSONObject dataDataResult = JsonUtils.getJSONObject(dataDataResults, j);
                            appDetailInfoList.addAll(parserOpenAppInfos(dataDataResult));
                            // Results from all elements are grouped by their "dataType" into one
                            // FullSearchData; the same instance is returned and passed back each
                            // time.
                            fullSearchData = parserMultiResult(fullSearchData, dataDataResult, dataDataName,
                                    dataDataSort);
                        }
                    }

                }

                // The first matching branch wins: non-empty search results beat weather, weather
                // beats chat text, and recommended apps are used only when none of the others
                // produced a payload.
                if (fullSearchData != null && fullSearchData.getSearchDataListSize() > 0) {// 优先判断是否为搜索结果
                    protocolData.setType(1);
                    protocolData.setData(fullSearchData);
                } else if (rawWeatherData != null) {// 其次判断是否是天气
                    protocolData.setType(3);
                    protocolData.setData(rawWeatherData);
                } else if (!TextUtils.isEmpty(chatText)) {// 然后判断是否是闲聊
                    // A non-empty chat reply from the AI_OTHERS domain is typed 14; CHAT, and any
                    // other domain reaching this branch, is typed 5.
                    switch (domainEnum) {
                        case AI_OTHERS:
                            protocolData.setType(14);
                            break;
                        default:
                            protocolData.setType(5);
                    }
                    protocolData.setData(chatText);
                } else if (protocolData.getData() == null && tuijianApps != null
                        && tuijianApps.getSearchDataListSize() > 0) {// 最后当以上都不满足时，使用推荐应用列表
                    protocolData.setData(tuijianApps);
                    protocolData.setType(2);
                }

            } else if (!TextUtils.isEmpty(mainDomain)) {
                // Without a "data" array the domain alone picks the type and the written "message"
                // text always becomes the payload, for example a MATH domain gives type 7 with the
                // message as data.
                protocolData.setDomain(mainDomain);
                DomainEnum domainEnum = DomainEnum.getDomainEnum(mainDomain);
                switch (domainEnum) {
                    case CHAT:
                        protocolData.setType(5);
                        protocolData.setData(message);
                        break;
                    case AI_OTHERS:
                        protocolData.setType(14);
                        protocolData.setData(message);
                        break;
                    case MATH:
                    	protocolData.setType(7);
                        protocolData.setData(message);
                        break;
                    case CALENDAR:
                        protocolData.setType(8);
                        protocolData.setData(message);
                        break;
                    default:
                    	protocolData.setType(0);
                        protocolData.setData(message);
                        break;
                }
            }

            // The extra's lists are assigned only after all parsing succeeded; on an exception the
            // whole protocolData is dropped anyway.
            protocolExtra.appDetailInfo = appDetailInfoList;
            protocolExtra.toUrls = toUrls;
            protocolExtra.keywords = keywords;

            protocolData.setCode(0);
        } catch (Exception e) {
            e.printStackTrace();
            protocolData = null;
        }

        return protocolData;
    }

    /**
     * Skips silently when either argument is null, so a reply without "toApp" adds nothing.
     */
    private static void parserToApp(List<AppDetailInfo> appDetailInfoList, JSONObject item) {
        if (appDetailInfoList != null && item != null) {
            AppDetailInfo info = new AppDetailInfo();
            info.appName = item.optString("appName");
            info.packageName = item.optString("packageName");
            // Missing or unparsable bounds fall back to Integer.MIN_VALUE and Integer.MAX_VALUE,
            // giving an open-ended version range instead of excluding every version.
            info.minVersion = StrUtils.toInt(item.optString("minVersion"), Integer.MIN_VALUE);
            info.maxVersion = StrUtils.toInt(item.optString("maxVersion"), Integer.MAX_VALUE);
            info.url = item.optString("url");
            info.homeUrl = item.optString("homeUrl");
            appDetailInfoList.add(info);
        }
    }

    /**
     * Appends apps to the first ResultItemsList of the accumulator, creating the accumulator, its
     * list and a list of type "app" only when needed, so repeated calls keep merging into one
     * group. Returns the accumulator unchanged when the array is null or empty.
     */
    private static FullSearchData parseTuijianApp(FullSearchData tuijianApps, JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            if (tuijianApps == null) {
                tuijianApps = new FullSearchData();
            }
            ArrayList<ResultItemsList> list = tuijianApps.getSearchData();
            if (list == null) {
                list = new ArrayList<ResultItemsList>();
                tuijianApps.setSearchData(list);
            }
            ResultItemsList items = null;
            if (list.size() <= 0) {
                items = new ResultItemsList();
                items.type = "app";
                items.itemID = "app";
                list.add(items);
            } else {
                items = list.get(0);
            }

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                SearchAppItem item = new SearchAppItem();
                JSONObject itemJson = jsonArray.optJSONObject(i);
                if (itemJson != null) {
                    item.packageName = itemJson.optString("packageName");
                    // The score is taken from the "sold" field and falls back to 5 when absent or
                    // not a number.
                    item.score = StrUtils.toFloat(itemJson.optString("sold"), 5f);
                    item.uri = itemJson.optString("url");
                    item.title = itemJson.optString("appName");
                    item.iconURL = itemJson.optString("appIcon");
                    item.itemId = itemJson.optString("itemId");
                    item.versionCode = StrUtils.toInt(itemJson.optString("versionCode"), 0);
                    items.addItem(item);
                }
            }
            // The total is recounted from all items gathered so far, not only this call's; with
            // 100 items totalText becomes "99+", with 99 it stays "99".
            items.total = items.getCount();
            items.totalText = items.total > 99 ? "99+" : String.valueOf(items.total);
        }
        return tuijianApps;
    }

    /**
     * Returns null for a null detail or on any parse exception, which lets parseWholeResult fall
     * through to the chat or recommended-app branches.
     */
    private static RawWeatherData parserWeather(JSONObject dataDataDetail) {
        if (dataDataDetail != null) {
            try {
                RawWeatherData data = new RawWeatherData();
                JSONArray replyDataList = JsonUtils.getJSONArray(dataDataDetail, "data");
                // The first element of "data" doubles as the current conditions; the loop below
                // also adds it as the first future entry.
                JSONObject replyDataForecast = JsonUtils.getJSONObject(replyDataList, 0);
                String city = dataDataDetail.optString("city"); // 城市
                data.setArea(city);

                if (replyDataForecast != null) {
                    ForecastWeather forecast = new ForecastWeather();
                    forecast.setCur_humidity(replyDataForecast.optString("humidity")); // 湿度
                    forecast.setCur_weather_type(replyDataForecast.optString("weatherCode")); // 当前天气
                    forecast.setCur_wind_direction(replyDataForecast.optString("windDirectionDesc")); // 当前风向
                    // The current wind force comes from "curWindFore", while the future entries
                    // read "windPowerDes" from the same kind of element.
                    forecast.setCur_wind_force(replyDataForecast.optString("curWindFore")); // 当前风力
                    forecast.setMax_temp(replyDataForecast.optString("maxTemp")); // 最大气温
                    forecast.setMin_temp(replyDataForecast.optString("minTemp")); // 最低气温
                    forecast.setPm25(replyDataForecast.optString("pm25")); // PM25
                    forecast.setTemp(replyDataForecast.optString("curTemp")); //当前气温

                    data.setForecast(forecast);
                }

                // Future stays unset when "data" is missing or empty, so a reply with only a city
                // yields area without forecast or future.
                if (replyDataList != null && replyDataList.length() > 0) {
                    List<FutureWeather> future = new ArrayList<FutureWeather>();
                    data.setFuture(future);
                    for (int i = 0; i < replyDataList.length(); i++) {
                        JSONObject replyDataItem = JsonUtils.getJSONObject(replyDataList, i);
                        if (replyDataItem != null) {
                            FutureWeather futureItem = new FutureWeather();
                            futureItem.setWind_force(replyDataItem.optString("windPowerDes")); // 风力
                            futureItem.setWeather_type(replyDataItem.optString("weatherCode")); // 天气类型
                            futureItem.setWind_direction(replyDataItem.optString("windDirectionDesc")); // 风向
                            futureItem.setMax_temp(replyDataItem.optString("maxTemp")); // 最大气温
                            futureItem.setMin_temp(replyDataItem.optString("minTemp")); // 最低气温
                            futureItem.setDate(replyDataItem.optString("date")); // 日期

                            future.add(futureItem);
                        }
                    }
                }
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the "answer" text as the chat reply and stores the "status" value as an integer
     * emotion on protocolData, with 0 when it is missing or not a number; null on an exception.
     */
    private static String parserChat(ProtocolData protocolData, JSONObject dataDataDetail) {
        try {
            String spokenStr = JsonUtils.getJSONString(dataDataDetail, "answer");

            String emotionStr = JsonUtils.getJSONString(dataDataDetail, "status");
            int emotion = StrUtils.toInt(emotionStr, 0);
            protocolData.setEmotion(emotion);
            return spokenStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns an empty list for a null object, an object without "apps" or when parsing fails, so
     * the callers' addAll never gets null.
     */
    private static List<AppDetailInfo> parserOpenAppInfos(JSONObject object) {
        if (object != null) {
            try {
                JSONArray array = JsonUtils.getJSONArray(object, "apps");
                if (array != null) {
                    return parserOpenAppInfo(array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<AppDetailInfo>();
    }

    /**
     * Builds one AppDetailInfo per object entry, skipping entries that are not JSON objects;
     * unlike parserToApp it also records the "action" field. Returns null if an exception is
     * thrown.
     */
    private static List<AppDetailInfo> parserOpenAppInfo(JSONArray replayData) {
        try {
            List<AppDetailInfo> list = new ArrayList<AppDetailInfo>();
            for (int i = 0; i < replayData.length(); i++) {
                JSONObject item = replayData.optJSONObject(i);
                if (item != null) {
                    AppDetailInfo info = new AppDetailInfo();
                    info.appName = item.optString("appName");
                    info.packageName = item.optString("packageName");
                    info.action = item.optString("action");
                    info.minVersion = StrUtils.toInt(item.optString("minVersion"), Integer.MIN_VALUE);
                    info.maxVersion = StrUtils.toInt(item.optString("maxVersion"), Integer.MAX_VALUE);
                    info.url = item.optString("url");
                    info.homeUrl = item.optString("homeUrl");

                    list.add(info);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges one result into the group for its "dataType", creating the group on first sight of
     * that type. Results without a type or with an empty "data" array are ignored, and any
     * exception leaves the accumulator as it was before the failing step. The same fullSearchData
     * instance is returned.
     */
    private static FullSearchData parserMultiResult(FullSearchData fullSearchData, JSONObject dataDataResult,
            String dataDataName, String dataDataSort) {
        AppLog.d(TAG, "parserMultiResult satrt. fullSearchData = " + fullSearchData);

        if (fullSearchData != null && dataDataResult != null) {
            try {
                String dataType = JsonUtils.getJSONString(dataDataResult, "dataType");
                JSONArray dataDataResultDatas = JsonUtils.getJSONArray(dataDataResult, "data");
                if (!TextUtils.isEmpty(dataType) && dataDataResultDatas != null && dataDataResultDatas.length() > 0) {
                    List<SearchCommonItem> items = null;
                    // Looking up an existing group by type is what lets results of the same type
                    // from different data elements land in one list.
                    ResultItemsList itemsList = fullSearchData.getList(dataType);
                    if (itemsList == null) {
                        itemsList = new ResultItemsList();
                        itemsList.itemID = dataType;
                    }
                    // Title and type are only filled when still empty, so the first result of a
                    // type decides them.
                    if (TextUtils.isEmpty(itemsList.title)) {
                        itemsList.title = dataDataName;
                    }
                    if (TextUtils.isEmpty(itemsList.type)) {
                        itemsList.type = dataType;
                    }

                    JSONObject dataDataResultApp = JsonUtils.getJSONObject(dataDataResult, "app");
                    // Sort priority and package name are overwritten by every result of the type,
                    // so the last one processed wins.
                    itemsList.sort = StrUtils.toInt(JsonUtils.getJSONString(dataDataResultApp,
                            "priority"), 0);
                    itemsList.packageName = JsonUtils.getJSONString(dataDataResultApp, "packageName");

                    // Once a result of this type reported "hasNext" true the flag stays set, and
                    // moreUri and morePkName keep the values from that first result.
                    if (!itemsList.hasNext) {
                        String next = dataDataResult.optString("hasNext");
                        if (!TextUtils.isEmpty(next) && next.equalsIgnoreCase("true")) {
                            itemsList.hasNext = true;
                            itemsList.moreUri = dataDataResult.optString("moreUri");
                            itemsList.morePkName = JsonUtils.getJSONString(dataDataResultApp,
                                    "packageName");
                        }
                    }

                    int thisTotal = StrUtils.toInt(dataDataResult.optString("total"), 0);
                    AppLog.d(TAG, "parserMultiResult thisTotal = " + thisTotal);
                    // Totals add up across results of the same type: 60 and then 50 give 110 and
                    // totalText "99+", while 98 gives "98" and exactly 99 already shows "99+".
                    itemsList.total += thisTotal;
                    if (itemsList.total < 99) {
                        itemsList.totalText = String.valueOf(itemsList.total);
                    } else {
                        itemsList.totalText = "99+";
                    }

                    // The type match ignores case; any other type leaves items null, so its group
                    // can still receive a title and total but no items.
                    if (dataType.equalsIgnoreCase("video")) {
                        items = parserVideo(dataDataResultDatas);
                    } else if (dataType.equalsIgnoreCase("music")) {
                        items = parserMusic(dataDataResultDatas);
                    } else if (dataType.equalsIgnoreCase("app")) {
                        items = parserApp(dataDataResultDatas);
                    } else if (dataType.equalsIgnoreCase("taobao")
                            || dataType.equalsIgnoreCase("item")) {
                        items = parserTaobao(dataDataResultDatas);
                    }
                    if (items != null && !items.isEmpty()) {
                        itemsList.items.addAll(items);
                    }

                    ArrayList<ResultItemsList> searchData = fullSearchData.getSearchData();
                    // Removing then re-adding moves an updated group to the end and prevents the
                    // same group from appearing twice; a group that still has no items is left out
                    // of the search data.
                    searchData.remove(itemsList);
                    if (!itemsList.items.isEmpty()) {
                        searchData.add(itemsList);
                    }
                    fullSearchData.setSearchData(searchData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppLog.d(TAG, "parserMultiResult end. fullSearchData = " + fullSearchData);
        return fullSearchData;
    }

    /**
     * Returns null rather than an empty list when no entry is a JSON object; the caller checks for
     * that.
     */
    private static List<SearchCommonItem> parserVideo(JSONArray dataDataResultDatas) {
        AppLog.d(TAG, "parserVideo dataDataResultDatas = " + dataDataResultDatas);
        List<SearchCommonItem> items = null;
        for (int j = 0; j < dataDataResultDatas.length(); j++) {
            JSONObject dataDataResultData = dataDataResultDatas.optJSONObject(j);
            if (dataDataResultData != null) {
                SearchVideoItem item = new SearchVideoItem();
                parserCommonItem(dataDataResultData, item);
                item.labelName = dataDataResultData.optString("labelName");
                // This overrides the labelType already read by parserCommonItem, so a missing or
                // unparsable value becomes Label_Type_Blue (2) instead of 0.
                item.labelType = StrUtils.toInt(dataDataResultData.optString("labelType"),
                        Label_Type_Blue);
                item.tips = dataDataResultData.optString("tips");
                if (items == null) {
                    items = new ArrayList<SearchCommonItem>();
                }
                items.add(item);
            }
        }
        AppLog.d(TAG, "parserVideo return items = " + items);
        return items;
    }

    private static List<SearchCommonItem> parserMusic(JSONArray dataDataResultDatas) {
        AppLog.d(TAG, "parserMusic dataDataResultDatas = " + dataDataResultDatas);
        List<SearchCommonItem> items = null;
        for (int j = 0; j < dataDataResultDatas.length(); j++) {
            JSONObject itemJson = dataDataResultDatas.optJSONObject(j);
            if (itemJson != null) {
                SearchMusicItem item = new SearchMusicItem();
                parserCommonItem(itemJson, item);
                // Non-empty singer names are joined with a trailing space each, so ["A","B"]
                // becomes "A B " and no singers give an empty string.
                JSONArray singersArray = JsonUtils.getJSONArray(itemJson, "singers");
                String singers = "";
                if (singersArray != null) {
                    String singer;
                    for (int m = 0; m < singersArray.length(); m++) {
                        singer = JsonUtils.getJSONString(singersArray, m);
                        if (!TextUtils.isEmpty(singer)) {
                            singers = singers + singer + " ";
                        }
                    }
                }
                item.actor = singers;

                if (items == null) {
                    items = new ArrayList<SearchCommonItem>();
                }
                items.add(item);
            }
        }
        AppLog.d(TAG, "parserMusic return items = " + items);
        return items;
    }

    private static List<SearchCommonItem> parserTaobao(JSONArray dataDataResultDatas) {
        AppLog.d(TAG, "parserTaobao dataDataResultDatas = " + dataDataResultDatas);
        List<SearchCommonItem> items = null;
        for (int j = 0; j < dataDataResultDatas.length(); j++) {
            JSONObject itemJson = dataDataResultDatas.optJSONObject(j);
            if (itemJson != null) {
                SearchShopItem item = new SearchShopItem();
                parserCommonItem(itemJson, item);
                item.price = StrUtils.toFloat(itemJson.optString("price"), 0);
                item.sold = StrUtils.toLong(itemJson.optString("sold"), 0);
                // An item counts as recommended when its "type" equals "promotion" ignoring case.
                item.isRecommended = StrUtils.equalsIgnoreCase(itemJson.optString("type"),
                        "promotion");

                if (items == null) {
                    items = new ArrayList<SearchCommonItem>();
                }
                items.add(item);
            }
        }
        AppLog.d(TAG, "parserTaobao return items = " + items);
        return items;
    }

    /**
     * Builds app results with install state; like the other item parsers it returns null when no
     * entry is a JSON object.
     */
    private static List<SearchCommonItem> parserApp(JSONArray dataDataResultDatas) {
        AppLog.d(TAG, "parserApp dataDataResultDatas = " + dataDataResultDatas);
        List<SearchCommonItem> items = null;
        for (int j = 0; j < dataDataResultDatas.length(); j++) {
            JSONObject itemJson = dataDataResultDatas.optJSONObject(j);
            if (itemJson != null) {
                SearchAppItem item = new SearchAppItem();
                parserCommonItem(itemJson, item);

                String score = itemJson.optString("score");
                if (!TextUtils.isEmpty(score)) {
                    try {
                        // The float score here is assigned through the SearchAppItem type,
                        // separate from the text score that parserCommonItem writes through the
                        // SearchCommonItem type; an unparsable value only logs and leaves this
                        // field as it was.
                        item.score = Float.parseFloat(score);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                item.packageName = itemJson.optString("packageName");
                item.versionCode = StrUtils.toInt(itemJson.optString("versionCode"), 0);

                if (items == null) {
                    items = new ArrayList<SearchCommonItem>();
                }

                // appType is 1 when AppInfoUtils reports the package as installed from its cache,
                // otherwise 0.
                if (AppInfoUtils.isInstallFromCache(item.packageName)) {
                    item.appType = 1;
                } else {
                    item.appType = 0;
                }

                items.add(item);
            }
        }
        AppLog.d(TAG, "parserApp return items = " + items);
        return items;
    }

    /**
     * Fills the fields shared by every search item type; callers set their type-specific fields
     * afterwards and may overwrite the label fields.
     */
    private static void parserCommonItem(JSONObject itemJson, SearchCommonItem item) {
        AppLog.d(TAG, "parserCommonItem itemJson = " + itemJson);
        item.uri = itemJson.optString("uri");
        item.title = itemJson.optString("name");
        item.iconURL = itemJson.optString("pic");
        item.itemId = itemJson.optString("id");
        String score = itemJson.optString("score");
        float scoreFloat = StrUtils.toFloat(score, 0f);
        // Scores above 10 are divided by ten, so 85 becomes "8.5", values in (0, 10] are kept,
        // such as 7.2 as "7.2", and zero, negative or unparsable scores leave the score untouched.
        if (scoreFloat > 10) {
            item.score = String.valueOf(scoreFloat / 10);
        } else if (scoreFloat > 0) {
            item.score = String.valueOf(scoreFloat);
        }
        item.subTitle = itemJson.optString("tips");
        item.labelType = itemJson.optInt("labelType");
        item.labelName = itemJson.optString("labelName");
    }

    /**
     * Builds a small object with "action" and, when present, "action_param" from the detail's
     * "action" and "params"; returns null for a null detail, when no action can be found, or on an
     * exception.
     */
    private static JSONObject parserDmResultJson(JSONObject object) {
        AppLog.d(TAG, "parserDmResultJson object = " + object);
        if (object != null) {
            try {
                String action = JsonUtils.getJSONString(object, "action");
                JSONObject actionParam = JsonUtils.getJSONObject(object, "params");
                // Without an explicit action, a TV_LIVE detail that carries params gets the fixed
                // live-channel action, so such replies still produce a dm result.
                if (TextUtils.isEmpty(action)) {
                    String domain = JsonUtils.getJSONString(object, "domain");
                    if (StrUtils.equalsIgnoreCase(domain, "TV_LIVE")) {
                        if (actionParam != null) {
                            action = "Action://Live/Channel";
                        }
                    }
                }
                if (!TextUtils.isEmpty(action)) {
                    JSONObject dmResultJson = new JSONObject();
                    dmResultJson.put("action", action);
                    if (actionParam != null) {
                        dmResultJson.put("action_param", actionParam);
                    }
                    AppLog.d(TAG, "parserDmResultJson return dmResultJson = " + dmResultJson);
                    return dmResultJson;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppLog.d(TAG, "parserDmResultJson return null.");
        return null;
    }

}
