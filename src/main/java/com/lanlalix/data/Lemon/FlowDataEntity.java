/*
 * Holds one page of results that Gson fills by field name from the data object; without an items
 * key the list stays empty.
 */
package com.lanlalix.data.Lemon;

import java.util.ArrayList;
import java.util.List;

/** 分页数据: items 当前页, isMore 是否还有下一页 */
public class FlowDataEntity<T> {
    private List<T> items = new ArrayList<>();
    private boolean isMore;

    public List<T> getItems() {
        return items;
    }

    public boolean isMore() {
        return isMore;
    }
}
