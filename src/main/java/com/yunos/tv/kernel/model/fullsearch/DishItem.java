/*
 * Search result for one dish from a shop. It carries name, picture, sales count, rating, shop,
 * distance, delivery time, promotion flag, current and original price, and a list of promotional
 * activities. Values are stored as given, with no parsing or checks here.
 */
package com.yunos.tv.kernel.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

public class DishItem extends BaseResultItem {
    /**
     *   商品名称, 例如： 可口可乐
     */
    public String dishName;
    /**
     *   商品图片URL
     */
    public String pic;
    /**
     *   当前销量
     */
    public int saleCount;
    /**
     *   商品评分
     */
    public String starLevel;
    /**
     *   店铺名称
     */
    public String shopName;
    /**
     *   距离
     */
    public String distance;
    /**
     *   配送时间
     */
    public String deliverTime;
    /**
     *   是否显示促销
     */
    public boolean isPromotion;
    /**
     *   商品现价
     */
    public int proPrice;
    /**
     *   商品原价
     */
    public int price;
    /**
     * 优惠活动信息
     */
    public List<DishActivity> dishActivities = new ArrayList<>();

    /**
     * One promotional activity attached to a dish; type is an int code whose values this class
     * does not define.
     */
    public static class DishActivity {
        /**
         *  type:类型
         */
        public int type;
        public String name;
        public String description;
        public String icon;

        @Override
        public String toString() {
            return "DishActivity{"
                    + "type=" + type
                    + ", name='" + name + '\''
                    + ", description='" + description + '\''
                    + ", icon='" + icon + '\''
                    + '}';
        }
    }

    /**
     * Prints only this class's fields and leaves out the inherited title, uri and itemId.
     * dishActivities starts as an empty list, so it prints [] rather than null unless it is
     * replaced.
     */
    @Override
    public String toString() {
        return "DishItem{"
                + "dishName='" + dishName + '\''
                + ", pic='" + pic + '\''
                + ", saleCount=" + saleCount
                + ", starLevel='" + starLevel + '\''
                + ", shopName='" + shopName + '\''
                + ", distance='" + distance + '\''
                + ", deliverTime='" + deliverTime + '\''
                + ", isPromotion=" + isPromotion
                + ", proPrice=" + proPrice
                + ", price=" + price
                + ", dishActivities=" + dishActivities
                + '}';
    }
}
