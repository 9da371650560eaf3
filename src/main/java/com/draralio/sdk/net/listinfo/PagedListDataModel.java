package com.draralio.sdk.net.listinfo;

import java.util.List;

/**
 * A list that loads page by page: subclasses make the request in doQueryData and hand the answer to
 * setRequestResult, then sendPageData tells the handler.
 */
public abstract class PagedListDataModel<T> {
    protected ListPageInfo<T> mListPageInfo;
    private PagedListDataHandler<T> mPageListDataHandler;

    public interface PagedListDataHandler<T> {
        void onPageDataLoaded(ListPageInfo<T> listPageInfo, ExtraInfo extraInfo);
    }

    public ListPageInfo<T> getListPageInfo() {
        return mListPageInfo;
    }

    public void setPageListDataHandler(PagedListDataHandler<T> handler) {
        mPageListDataHandler = handler;
    }

    protected abstract void doQueryData();

    public void queryFirstPage() {
        mListPageInfo.firstPage();
        doQueryData();
    }

    /**
     * Asks for the next page unless the last answer said there is none.
     */
    public void queryNextPage() {
        if (!mListPageInfo.hasMore()) return;
        mListPageInfo.nextPage();
        doQueryData();
    }

    protected void setRequestResult(List<T> list, boolean hasMore) {
        mListPageInfo.updateListInfo(list, hasMore);
    }

    protected void sendPageData() {
        sendPageData(null);
    }

    protected void sendPageData(ExtraInfo extraInfo) {
        if (mPageListDataHandler != null) {
            mPageListDataHandler.onPageDataLoaded(mListPageInfo, extraInfo);
        }
    }
}
