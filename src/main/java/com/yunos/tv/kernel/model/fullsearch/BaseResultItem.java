/*
 * Base search result holding title, uri and itemId; each item class in this package builds on it.
 */
package com.yunos.tv.kernel.model.fullsearch;

public class BaseResultItem {

    public String title;
    public String uri;
    public String itemId;

    @Override
    public String toString() {
        return "BaseResultItem{"
                + "title='" + title + '\''
                + ", uri='" + uri + '\''
                + ", itemId='" + itemId + '\''
                + '}';
    }
}
