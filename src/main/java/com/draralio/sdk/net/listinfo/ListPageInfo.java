package com.draralio.sdk.net.listinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paging state of a list: the page asked for (from 1), every item loaded so far, the last page's
 * items and whether more may follow. The list stays null until a first page arrives.
 */
public class ListPageInfo<T> {
    private int page = 0;
    private boolean hasMore = true;
    private List<T> dataList;
    private List<T> dataPageList = Collections.emptyList();

    /**
     * The models give their page size, but each one tells hasMore itself, so it is not kept.
     */
    public ListPageInfo(int pageSize) {
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public List<T> getDataPageList() {
        return dataPageList;
    }

    void firstPage() {
        page = 1;
        hasMore = true;
    }

    void nextPage() {
        page++;
    }

    /**
     * Steps back to the page before, so the failed page is asked for again.
     */
    public void rollbackOnFail() {
        if (page > 1) page--;
    }

    /**
     * A null list (a failed request) adds nothing; the first page replaces what was loaded.
     */
    void updateListInfo(List<T> list, boolean hasMore) {
        this.hasMore = hasMore;
        if (list == null) {
            dataPageList = Collections.emptyList();
            return;
        }
        if (page <= 1 || dataList == null) dataList = new ArrayList<>();
        dataList.addAll(list);
        dataPageList = list;
    }
}
