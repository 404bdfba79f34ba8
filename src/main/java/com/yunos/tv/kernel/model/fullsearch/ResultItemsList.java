/*
 * One group of search results of a single item type T. It carries its module, list id, layout
 * type, title, more link, totals, paging flag, position and sort value. Items are added, read by
 * position and counted, and null treats the list as empty.
 */
package com.yunos.tv.kernel.model.fullsearch;

import java.util.ArrayList;
import java.util.List;

public class ResultItemsList<T extends BaseResultItem> {

    public static final int MAX_LIST_SIZE = 12;

    /**
     * 当前列表所属的模块
     */
    public String packageName;

    /**
     * 该模块内的列表ID
     */
    public String itemID;

    /**
     * item的类型,与UI对应
     */
    public int layoutType;

    /**
     * 搜索结果的标题
     */
    public String title;

    /**
     * 调用服务获取当前模块下某列列表时,查阅更多的跳转链接
     */
    public String moreUri;

    /**
     * 调用服务获取当前模块下某列列表时,参数中传递的pkgName
     */
    public String morePkName;

    /**
     * 用于标识被查询对象的类型
     */
    public String type;

    /**
     * 当前列表的所有item总数
     */
    public int total;

    /**
     * 查询结果总数的显示文案
     */
    public String totalText;

    /**
     * 服务端返回的该列数据是否有下一页
     */
    public boolean hasNext;

    /**
     * 当前列表的位置标识
     */
    public String curIndex;

    /**
     * Public and can be set to null; addItem, getItem and getCount then act as if the list were
     * empty.
     */
    public List<T> items = new ArrayList<T>();

    /**
     * 排序
     */
    public int sort;

    /**
     * Null items are ignored, with no duplicate or size check, so the list can grow past
     * MAX_LIST_SIZE.
     */
    public void addItem(T item) {
        if (item != null && items != null) {
            this.items.add(item);
        }
    }

    /**
     * Only the upper bound is checked: position 5 on a three-item list returns null. Callers must
     * pass a non-negative position.
     */
    public T getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String toString() {
        // Writes a header line, then each item on its own line; requires items to be non-null.
        String wholeString = new String();
        wholeString += "title=" + title + ", type=" + type + ", hasNext=" + hasNext + ", sort=" + sort;
        for (BaseResultItem resultItem : items) {
            wholeString += "\n" + resultItem.toString();
        }
        return wholeString;
    }
}
