/*
 * Search result for an order. It holds dish name and price, a list of price detail rows, total and
 * real price, a delivery address split into province, city, area, street and detail, and the
 * recipient's name and phone. Prices stay as strings exactly as supplied.
 */
package com.yunos.tv.kernel.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

public class OrderItem extends BaseResultItem {
    /**
     *   商品名称
     */
    public String dishName;
    /**
     *   商品价格
     */
    public String price;
    /**
     * 小计,合计等价格详情
      */
    public List<PriceDetail> priceDetailList = new ArrayList<>();

    /**
     *   商品总价
     */
    public String totalPrice;
    /**
     *   实际价格
     */
    public String realPrice;
    /**
     *   省份
     */
    public String province;
    /**
     *   城市
     */
    public String city;
    /**
     *   区
     */
    public String area;
    /**
     * 街道
     */
    public String street;
    /**
     * 详细地址
     */
    public String address;
    /**
     *   姓名
     */
    public String fullName;
    /**
     *   手机号
     */
    public String mobile;

    /**
     * One title and value text pair held in priceDetailList.
     */
    public static class PriceDetail {
        public String title;
        public String value;

        @Override
        public String toString() {
            return "PriceDetail{" +
                    "title='" + title + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Leaves out the inherited title, uri and itemId; priceDetailList prints through each
     * PriceDetail's toString, and as [] when empty.
     */
    @Override
    public String toString() {
        return "OrderItem{" +
                "dishName='" + dishName + '\'' +
                ", price='" + price + '\'' +
                ", priceDetailList=" + priceDetailList +
                ", totalPrice='" + totalPrice + '\'' +
                ", realPrice='" + realPrice + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", street='" + street + '\'' +
                ", address='" + address + '\'' +
                ", fullName='" + fullName + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
