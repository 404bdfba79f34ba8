/*
 * Converts a speech-recognition server reply into a ProtocolData object for the TV client.
 * parseResult reads the status string in pk_recognize_result and, on success, sends the pk_content
 * payload either to parseAIResult (content type "AI") or to ProtocolParser.parseWholeResult. Other
 * statuses become error results. parseAIResult picks a parser from the domain and operation
 * strings, so that each result kind gets its own type number and payload, and it falls back to
 * type 14 with the "unsupported" screen reply when no parser gives a result. The item parsers
 * share one rule: a null or empty resultData array counts as "no result".
 */
package com.yunos.tv.kernel.protocol;

import android.text.TextUtils;

import com.yunos.tv.kernel.model.fullsearch.DishItem;
import com.yunos.tv.kernel.model.fullsearch.FilmNewsItem;
import com.yunos.tv.kernel.model.fullsearch.MemoItem;
import com.yunos.tv.kernel.model.fullsearch.OrderItem;
import com.yunos.tv.kernel.model.fullsearch.ResultItemsList;
import com.yunos.tv.utils.AppLog;
import com.yunos.tv.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static, so callers use parseResult or parseAIResult directly
 * without an instance.
 */
public class ProtocolParserX1 {

    private static final String TAG = "ProtocolParserX1";
    // 是否测试模式
    private static final boolean test = false;
    // 外卖
    private static final String OPERATION_TAKEOUT_DISH = "dish";
    /**
     * Takeout operations besides "dish": placing an order, getting a payment code, and reporting
     * the payment outcome, each handled in its own branch of parseAIResult.
     */
    private static final String OPERATION_TAKEOUT_ORDER = "order";
    private static final String OPERATION_TAKEOUT_PAY = "pay";
    private static final String OPERATION_TAKEOUT_PAY_SUCCESS = "pay_success";
    /**
     * Both film news operations go to the same parser, parseFilmNews, and produce type 15.
     */
    private static final String OPERATION_FILM_NEWS_SEARCH = "search";
    private static final String OPERATION_FILM_NEWS_BOOKING = "booking";

    /**
     * 解析服务端返回数据的主方法
     * @param whole 结果json
     * @return ProtocolData 返回结果对象
     */
    public static ProtocolData parseResult(JSONObject whole) {
        // Stays null on any JSONException and when pk_content is empty, so callers must accept a
        // null return.
        ProtocolData returnData = null;
        String recognizeResult = null;
        try {
            // getString throws if the key is missing, which jumps to the catch block and returns
            // null rather than an error object.
            recognizeResult = whole.getString("pk_recognize_result");
            // SUCCESS is tested before FAIL, so a status string that contains both words is
            // treated as a success.
            if (recognizeResult.contains("SUCCESS")) {
                String pkContentType = whole.optString("pk_content_type");
                // Unlike pk_content_type, which uses optString and falls back to an empty string,
                // a missing pk_content throws and the whole parse yields null.
                String pkContent = whole.getString("pk_content");
                if (!TextUtils.isEmpty(pkContent)) {
                    boolean isAI = "AI".equals(pkContentType); //判断pkContentType是否为"AI"
                    if (isAI) {
                        // Parsing pk_content as a JSONObject can throw on malformed text; the
                        // outer catch turns that into a null result.
                        returnData = parseAIResult(new JSONObject(pkContent));
                    } else {
                        returnData = ProtocolParser.parseWholeResult(new JSONObject(pkContent));
                    }
                }
                if (returnData != null) {
                    // The voice id is attached only after the sub-parser returns, and only when it
                    // returned an object. With optString a missing pk_member_id becomes an empty
                    // string.
                    returnData.setVoiceId(whole.optString("pk_member_id"));
                }
            } else if (recognizeResult.contains("FAIL")){
                returnData = new ProtocolData();
                ProtocolError errorData = new ProtocolError();
                // NO_QUESTION gives code 4 and leaves the ProtocolError code unset. Every other
                // FAIL status gives code 3 with error code 1.
                if (recognizeResult.contains("NO_QUESTION")) {
                    returnData.setCode(4);
                } else if (recognizeResult.contains("SERVER_ERROR")){
                    returnData.setCode(3);
                    errorData.setCode(1);
                } else {
                    returnData.setCode(3);
                    errorData.setCode(1);
                }
                returnData.setData(errorData);
            } else {
                // A status that contains neither SUCCESS nor FAIL is reported the same way as a
                // server failure: code 3 with error code 1.
                returnData = new ProtocolData();
                ProtocolError errorData = new ProtocolError();
                returnData.setCode(3);
                errorData.setCode(1);
                returnData.setData(errorData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnData = null;
        }
        return returnData;
    }

    /**
     * 解析AI类型的内容
     */
    public static ProtocolData parseAIResult(JSONObject json) {
        AppLog.d(TAG, "parseAIResult json = " + json);
        // Returned even if parsing throws. In that case it holds only the extra data and whatever
        // fields were set before the exception, and setCode(0) at the end is never reached.
        ProtocolData protocolData = new ProtocolData();

        // 设置全量数据信息
        ProtocolExtra extraData = new ProtocolExtra(json);
        // Set outside the try block, so the raw JSON stays available to callers even when the rest
        // of the parse fails.
        protocolData.setExtraData(extraData);

        try {
            // 是否需要打开远场麦克风
            boolean askAgain = json.optBoolean("askAgain");
            protocolData.setOpenFarMic(askAgain);
            // 不支持回复
            JSONObject replyJson = JsonUtils.getJSONObject(json, "reply");
            // These "unsupported" replies are the defaults. Each branch that succeeds overwrites
            // both with screenReply and voiceReply before the texts are stored at the end.
            String screenReply = JsonUtils.getJSONString(replyJson, "unsupportScreenReply");
            String voiceReply = JsonUtils.getJSONString(replyJson, "unsupportVoiceReply");

            String domain = JsonUtils.getJSONString(json, "domain");
            String operation = JsonUtils.getJSONString(json, "operation");

            protocolData.setDomain(domain);
            JSONArray resultData = JsonUtils.getJSONArray(json, "resultData");

            DomainEnumX1 domainEnum = DomainEnumX1.getDomainEnum(domain);
            // Every branch writes a type and a payload. The shared fallback is type 14 with the
            // unsupported screen reply as a String payload, so consumers must check the type
            // before casting the data.
            switch (domainEnum) {
                case takeout: //外卖
                    // For example, domain takeout with operation "dish" and a non-empty resultData
                    // gives type 17 with a ResultItemsList of DishItem. An empty resultData array
                    // gives type 14.
                    if (OPERATION_TAKEOUT_DISH.equals(operation)) { //附近美食
                        ResultItemsList<DishItem> dishData = parseDish(resultData);
                        if (dishData != null) {
                            // Non-null means success even if the list inside is empty. That
                            // happens when the first resultData entry is not an object, and it
                            // still gives type 17.
                            screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                            voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");

                            protocolData.setType(17);
                            protocolData.setData(dishData);
                        } else {
                            protocolData.setType(14);
                            protocolData.setData(screenReply);
                        }
                    } else if (OPERATION_TAKEOUT_ORDER.equals(operation)) { //下单
                        ResultItemsList<OrderItem> orderData = parseOrder(resultData);
                        if (orderData != null) {
                            screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                            voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");

                            protocolData.setType(18);
                            protocolData.setData(orderData);
                        } else {
                            protocolData.setType(14);
                            protocolData.setData(screenReply);
                        }
                    } else if (OPERATION_TAKEOUT_PAY.equals(operation)) { //支付
                        String payCode = parsePay(resultData);
                        // parsePay returns null for an empty array and an empty string when the
                        // first entry has no object. TextUtils.isEmpty covers both cases, so
                        // either one falls back to type 14.
                        if (!TextUtils.isEmpty(payCode)) {
                            screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                            voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");

                            protocolData.setType(19);
                            protocolData.setData(payCode);
                        } else {
                            protocolData.setType(14);
                            protocolData.setData(screenReply);
                        }
                    } else if (OPERATION_TAKEOUT_PAY_SUCCESS.equals(operation)) { //支付成功信息
                        // This branch has no fallback. Type 20 and the success replies are used
                        // whether payStatus is true or false, and the boolean itself is the
                        // payload.
                        boolean payStatus = parsePayStatus(resultData);
                        screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                        voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");

                        protocolData.setType(20);
                        protocolData.setData(payStatus);
                    } else {
                        protocolData.setType(14);
                        protocolData.setData(screenReply);
                    }
                    break;
                case film_news: // 影讯
                    if (OPERATION_FILM_NEWS_SEARCH.equals(operation) || OPERATION_FILM_NEWS_BOOKING.equals(operation)) {
                        ResultItemsList<FilmNewsItem> filmNewsData = parseFilmNews(resultData);
                        if (filmNewsData != null) {
                            screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                            voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");

                            protocolData.setType(15);
                            protocolData.setData(filmNewsData);
                        } else {
                            protocolData.setType(14);
                            protocolData.setData(screenReply);
                        }
                    } else {
                        protocolData.setType(14);
                        protocolData.setData(screenReply);
                    }
                    break;
                case memo: //备忘录
                    // Memo results do not depend on the operation. Any operation in the memo
                    // domain is parsed the same way.
                    ResultItemsList<MemoItem> memoData = parseMemo(resultData);
                    if (memoData != null) {
                        screenReply = JsonUtils.getJSONString(replyJson, "screenReply");
                        voiceReply = JsonUtils.getJSONString(replyJson, "voiceReply");
                        protocolData.setType(16);
                        protocolData.setData(memoData);
                    } else {
                        protocolData.setType(14);
                        protocolData.setData(screenReply);
                    }
                    break;
                // Covers any domain without a dedicated case, so the client shows the unsupported
                // reply.
                default:
                    protocolData.setType(14);
                    protocolData.setData(screenReply);
                    break;
            }

            // Stored after the switch so that the texts match the branch taken: the success
            // replies when a parser produced data, otherwise the unsupported defaults.
            protocolData.setWrittenText(screenReply);
            protocolData.setSpokenText(voiceReply);
            protocolData.setCode(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return protocolData;
    }

    /**
     * Builds at most one DishItem, from the first shop in the array. Shop fields come from that
     * shop object, and dish fields come only from the first entry of its itemList. With three
     * shops in resultData, only shop 0 appears in the result.
     */
    private static ResultItemsList parseDish(JSONArray itemsArray) {
        AppLog.d(TAG, "parseDish jsonArray = " + itemsArray);

        ResultItemsList<DishItem> resultItemsList = null;

        // Returning null here is the signal parseAIResult uses to fall back to type 14.
        if (itemsArray == null || itemsArray.length() == 0) {
            return resultItemsList;
        }
        resultItemsList = new ResultItemsList<DishItem>();

        List<DishItem> itemList = new ArrayList<DishItem>();
        JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, 0);
        if (itemJSONObejct != null) {
            DishItem dishItem = new DishItem();
            // 店铺信息在第一级，菜品信息取 itemList 的第一项
            JSONArray itemListJSONArray = JsonUtils.getJSONArray(itemJSONObejct, "itemList");
            JSONObject itemListJSONObejct = JsonUtils.getJSONObject(itemListJSONArray, 0);
            // If the shop has no itemList entry, the dish name, picture, counts and prices keep
            // the defaults of DishItem, while the shop fields below are still filled in.
            if (itemListJSONObejct != null) {
                dishItem.dishName = JsonUtils.getJSONString(itemListJSONObejct, "title");
                dishItem.pic = JsonUtils.getJSONString(itemListJSONObejct, "itemPicts");
                dishItem.saleCount = JsonUtils.getJSONInt(itemListJSONObejct, "saleCount");
                
                dishItem.isPromotion = JsonUtils.getJSONBoolean(itemListJSONObejct, "promotioned");
                dishItem.proPrice = JsonUtils.getJSONInt(itemListJSONObejct, "promotionPrice");
                dishItem.price = JsonUtils.getJSONInt(itemListJSONObejct, "price");
            }
            dishItem.starLevel = JsonUtils.getJSONString(itemJSONObejct, "starLevel");
            dishItem.shopName = JsonUtils.getJSONString(itemJSONObejct, "name");
            dishItem.distance = JsonUtils.getJSONString(itemJSONObejct, "distance");
            dishItem.deliverTime = JsonUtils.getJSONString(itemJSONObejct, "deliverTime");
            // activityList
            JSONArray activityListJSONArray = JsonUtils.getJSONArray(itemJSONObejct, "activityList");
            if (activityListJSONArray != null) {
                // Unlike the dish data, every activity object is kept, in array order. Non-object
                // entries are skipped.
                for(int i = 0; i < activityListJSONArray.length(); i++) {
                    JSONObject activityJSONObejct = JsonUtils.getJSONObject(activityListJSONArray, i);
                    if (activityJSONObejct != null) {
                        DishItem.DishActivity activity = new DishItem.DishActivity();
                        activity.type = JsonUtils.getJSONInt(activityJSONObejct, "type");
                        activity.name = JsonUtils.getJSONString(activityJSONObejct, "name");
                        activity.description = JsonUtils.getJSONString(activityJSONObejct, "description");
                        activity.icon = JsonUtils.getJSONString(activityJSONObejct, "icon");
                        dishItem.dishActivities.add(activity);
                    }
                }
            }

            AppLog.d(TAG, "parseDish item = " + dishItem.toString());
            itemList.add(dishItem);
        }
        resultItemsList.items = itemList;

        return resultItemsList;
    }

    /**
     * Builds at most one OrderItem from the first entry. It walks orderResult, then the first
     * store, then the first item's detail. Totals and the price breakdown come from that store,
     * and the delivery address comes from the sibling deleveryAndAddress object.
     */
    private static ResultItemsList parseOrder(JSONArray itemsArray) {
        AppLog.d(TAG, "parseOrder jsonArray = " + itemsArray);

        ResultItemsList<OrderItem> resultItemsList = null;

        if (itemsArray == null || itemsArray.length() == 0) {
            return resultItemsList;
        }
        resultItemsList = new ResultItemsList<OrderItem>();

        List<OrderItem> itemList = new ArrayList<OrderItem>();
        JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, 0);
        if (itemJSONObejct != null) {
            OrderItem orderItem = new OrderItem();

            // orderResult 订单信息
            JSONObject orderResultJSONObejct = JsonUtils.getJSONObject(itemJSONObejct, "orderResult");
            // Each level is checked for null, so a missing level only leaves the fields below it
            // unset. The address is still parsed afterwards.
            if (orderResultJSONObejct != null) {
                // stores
                JSONArray storesJSONArray = JsonUtils.getJSONArray(orderResultJSONObejct, "stores");
                if (storesJSONArray != null) {
                    JSONObject storesJSONObejct = JsonUtils.getJSONObject(storesJSONArray, 0);
                    if (storesJSONObejct != null) {
                        // items 订单详情列表
                        JSONArray itemsJSONArray = JsonUtils.getJSONArray(storesJSONObejct, "items");
                        if (itemsJSONArray != null) {
                            // Only the first ordered item supplies the dish name and price.
                            // Further items in the store are ignored.
                            JSONObject itemsJSONObejct = JsonUtils.getJSONObject(itemsJSONArray, 0);
                            if (itemsJSONObejct != null) {
                                // detail 保存单项菜单信息
                                JSONObject detailJSONObejct = JsonUtils.getJSONObject(itemsJSONObejct, "detail");
                                if (detailJSONObejct != null) {
                                    orderItem.dishName = JsonUtils.getJSONString(detailJSONObejct, "itemTitle");
                                    orderItem.price = JsonUtils.getJSONString(detailJSONObejct, "price");
                                }
                            }
                        }

                        // totalPrice 总价
                        JSONObject totalPriceJSONObejct = JsonUtils.getJSONObject(storesJSONObejct, "totalPrice");
                        if (totalPriceJSONObejct != null) {
                            orderItem.totalPrice = JsonUtils.getJSONString(totalPriceJSONObejct, "value");
                        }

                        // realPay 实付金额
                        JSONObject realPayJSONObejct = JsonUtils.getJSONObject(storesJSONObejct, "realPay");
                        if (realPayJSONObejct != null) {
                            orderItem.realPrice = JsonUtils.getJSONString(realPayJSONObejct, "value");
                        }

                        // priceDetail 费用详情
                        JSONArray priceDetailJSONArray = JsonUtils.getJSONArray(storesJSONObejct, "priceDetail");
                        if (priceDetailJSONArray != null) {
                            // All price detail entries are copied in order. For example, two
                            // entries give two PriceDetail objects with their title and value
                            // strings.
                            for (int i = 0; i < priceDetailJSONArray.length(); i++) {
                                JSONObject priceDetailJSONObejct = JsonUtils.getJSONObject(priceDetailJSONArray, i);
                                if (priceDetailJSONObejct != null) {
                                    OrderItem.PriceDetail priceDetail = new OrderItem.PriceDetail();
                                    priceDetail.title = JsonUtils.getJSONString(priceDetailJSONObejct, "title");
                                    priceDetail.value = JsonUtils.getJSONString(priceDetailJSONObejct, "value");
                                    orderItem.priceDetailList.add(priceDetail);
                                }
                            }
                        }
                    }
                }
            }

            // deleveryAndAddress 用户地址信息
            JSONObject deleveryAndAddressJSONObejct = JsonUtils.getJSONObject(itemJSONObejct, "deleveryAndAddress");
            if (deleveryAndAddressJSONObejct != null) {
                JSONObject userAddressInfoJSONObejct = JsonUtils.getJSONObject(deleveryAndAddressJSONObejct, "userAddressInfo");
                if (userAddressInfoJSONObejct != null) {
                    orderItem.province = JsonUtils.getJSONString(userAddressInfoJSONObejct, "province");
                    orderItem.city = JsonUtils.getJSONString(userAddressInfoJSONObejct, "city");
                    orderItem.area = JsonUtils.getJSONString(userAddressInfoJSONObejct, "area");
                    orderItem.street = JsonUtils.getJSONString(userAddressInfoJSONObejct, "street");
                    orderItem.address = JsonUtils.getJSONString(userAddressInfoJSONObejct, "address");
                    orderItem.fullName = JsonUtils.getJSONString(userAddressInfoJSONObejct, "fullName");
                    orderItem.mobile = JsonUtils.getJSONString(userAddressInfoJSONObejct, "mobile");
                }
            }

            AppLog.d(TAG, "parseOrder item = " + orderItem.toString());
            itemList.add(orderItem);
        }
        resultItemsList.items = itemList;

        return resultItemsList;
    }

    /**
     * Reads the pay code from the first array entry only, and returns it without checking it.
     */
    private static String parsePay(JSONArray itemsArray) {
        AppLog.d(TAG, "parsePay jsonArray = " + itemsArray);

        // The empty-string default is returned when the first entry is not an object. That is
        // different from the null returned for an empty array, but both lead parseAIResult to its
        // fallback.
        String payCode = "";
        if (itemsArray == null || itemsArray.length() == 0) {
            return null;
        }

        JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, 0);
        if (itemJSONObejct != null) {
            payCode = JsonUtils.getJSONString(itemJSONObejct, "paycode");
        }

        AppLog.d(TAG, "parsePay payCode = " + payCode);
        return payCode;
    }

    /**
     * Returns false when the array is empty or has no object at index 0. Otherwise it returns the
     * first entry's paystatus value.
     */
    private static boolean parsePayStatus(JSONArray itemsArray) {
        AppLog.d(TAG, "parsePay jsonArray = " + itemsArray);

        boolean payStatus = false;
        if (itemsArray == null || itemsArray.length() == 0) {
            return payStatus;
        }

        JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, 0);
        if (itemJSONObejct != null) {
            payStatus = JsonUtils.getJSONBoolean(itemJSONObejct, "paystatus");
        }

        AppLog.d(TAG, "parsePay payStatus = " + payStatus);
        return payStatus;
    }

    /**
     * Unlike the takeout parsers, this one keeps every object in the array. Non-object entries are
     * skipped, so the list may be shorter than resultData, or empty.
     */
    private static ResultItemsList parseMemo(JSONArray itemsArray) {
        AppLog.d(TAG, "parseMemo jsonArray = " + itemsArray);

        ResultItemsList<MemoItem> resultItemsList = null;

        if (itemsArray == null || itemsArray.length() == 0) {
            return resultItemsList;
        }
        resultItemsList = new ResultItemsList<MemoItem>();

        List<MemoItem> itemList = new ArrayList<MemoItem>();
        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, i);
            if (itemJSONObejct != null) {
                MemoItem item = new MemoItem();
                // optLong returns 0 when memoId is missing or not numeric, and optBoolean returns
                // false for a missing isOverdue. These values cannot be told apart from real ones.
                item.memoId = itemJSONObejct.optLong("memoId");
                item.remindTime = JsonUtils.getJSONString(itemJSONObejct, "remindTime");
                item.topic = JsonUtils.getJSONString(itemJSONObejct, "topic");
                item.isOverdue = itemJSONObejct.optBoolean("isOverdue");
                item.actionStatus = JsonUtils.getJSONString(itemJSONObejct, "actionStatus");

                itemList.add(item);
            }
        }
        resultItemsList.items = itemList;

        return resultItemsList;
    }

    /**
     * Builds one FilmNewsItem for each object in the array, in array order. The JSON key "name"
     * fills the item's title field.
     */
    private static ResultItemsList parseFilmNews(JSONArray itemsArray) {
        AppLog.d(TAG, "parseFilmNews jsonArray = " + itemsArray);

        ResultItemsList<FilmNewsItem> resultItemsList = null;

        if (itemsArray == null || itemsArray.length() == 0) {
            return resultItemsList;
        }
        resultItemsList = new ResultItemsList<FilmNewsItem>();

        List<FilmNewsItem> itemList = new ArrayList<FilmNewsItem>();
        for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject itemJSONObejct = JsonUtils.getJSONObject(itemsArray, i);
            if (itemJSONObejct != null) {
                FilmNewsItem item = new FilmNewsItem();

                item.itemId = JsonUtils.getJSONString(itemJSONObejct, "id");
                item.title = JsonUtils.getJSONString(itemJSONObejct, "name");
                item.pic = JsonUtils.getJSONString(itemJSONObejct, "pic");
                item.type = JsonUtils.getJSONString(itemJSONObejct, "type");
                item.director = JsonUtils.getJSONString(itemJSONObejct, "director");
                item.actor = JsonUtils.getJSONString(itemJSONObejct, "actor");
                item.score = JsonUtils.getJSONString(itemJSONObejct, "score");
                item.country = JsonUtils.getJSONString(itemJSONObejct, "country");
                item.showTime = JsonUtils.getJSONString(itemJSONObejct, "showTime");
                // Duration is the only numeric field here. All other film fields are kept as
                // strings exactly as the server sends them.
                item.duration = JsonUtils.getJSONInt(itemJSONObejct, "duration");

                itemList.add(item);
            }
        }
        resultItemsList.items = itemList;

        return resultItemsList;
    }
}
