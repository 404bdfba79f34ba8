/*
 * Shop product search result with price, recommended flag and order count; it has no JSON
 * constructor, so its fields are set directly.
 */
package com.yunos.tv.kernel.model.fullsearch;

public class SearchShopItem extends SearchCommonItem {

    /**
     * 商品价格
     */
    public float price;

    /**
     * item是否为推荐项
     */
    public boolean isRecommended;

    /**
     * 下单次数
     */
    public long sold;

    @Override
    public String toString() {
        // sold is printed under the name count.
        return "SearchShopItem{"
                + "price='" + price + '\''
                + ", isRecommended='" + isRecommended + '\''
                + ", count='" + sold + '\''
                + super.toString()
                + "'}";
    }
}
