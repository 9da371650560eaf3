/*
 * Wraps another RecyclerView adapter and adds one extra footer row that shows load-more state.
 * Positions below the inner adapter's count are handed to the inner adapter, and the last position
 * gets view type 120000 and reuses the single supplied footer view. Binding drives paging: when a
 * bound position is past minNum and within realPreLoadNum of the end, the listener is asked for
 * the next page if it reports more data. Binding the footer reports LOADING, LOADED or NODATA
 * through the listener's load callback. On a grid the footer spans every column.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.sdk.uibase.ui.adapter.util.WrapperUtils;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ViewHolder;

/*
 * RecyclerView用的加载更多功能
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LoadMoreAdapter.class.getSimpleName();
    private View mLoadMoreView;
    private RecyclerView.Adapter mInnerAdapter;

    protected OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Prefetch window counted back from the end. At the default of 0 no position qualifies, and at
     * 1 only the footer does.
     */
    private int realPreLoadNum;
    /**
     * Positions at or below this index never trigger a prefetch, however close they are to the
     * end.
     */
    private int minNum = 2;

    private OnViewWindowListener onViewWindowListener;

    public LoadMoreAdapter(RecyclerView.Adapter innerAdapter, View loadMoreView) {
        mInnerAdapter = innerAdapter;
        mLoadMoreView = loadMoreView;
    }



    @Override
    public int getItemViewType(int position) {
        // 120000 marks the footer, so an inner type equal to 120000 would be created as the footer
        // instead.
        return isLoadMorePosition(position) ? 120000 : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 120000) {
            if(mLoadMoreView != null){
                // The one footer view is reused for every footer holder, so it is detached from
                // any earlier parent before a new holder wraps it, because a view can have only
                // one parent.
                if(mLoadMoreView.getParent() != null){
                    ViewGroup viewGroup = (ViewGroup)mLoadMoreView.getParent();
                    viewGroup.removeView(mLoadMoreView);
                }
                holder = ViewHolder.createViewHolder(parent.getContext(), mLoadMoreView);
            }else {
                // Without a footer view an empty TextView is used, so a holder is still returned.
                holder = ViewHolder.createViewHolder(parent.getContext(), new TextView(parent.getContext()));
                Log.e(TAG, "LoadMore adapter must be set load more view");
            }
        }
        // Non-footer types, and a footer that produced no holder, fall through to the inner
        // adapter.
        if(holder==null){
            holder = mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The prefetch check runs for every bound row, footer included. Example: with 20 inner
        // items, preLoadNum 3 and minNum 2, the count is 21, so positions 18 to 20 ask the
        // listener for the next page when it has more data.
        if (showPreLoad(position)) {
            if (hasLoadMore()) {
                requestNextData();
            } else {
                Log.i(TAG, "no more data, not start request data");
            }
        }
        // The footer binds nothing itself and only reports state. LOADING wins whenever more data
        // exists, and otherwise NODATA is chosen over LOADED when the listener reports no data at
        // all.
        if (isLoadMorePosition(position)) {
            if (hasLoadMore()) {
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.load(OnLoadMoreListener.LOADING);
                }
            } else {
                if(noData()){
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.load(OnLoadMoreListener.NODATA);
                    }
                }else {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.load(OnLoadMoreListener.LOADED);
                    }
                }
            }
        } else {
            try {
                // A ClassCastException from the inner adapter is printed and the row is left
                // unbound.
                mInnerAdapter.onBindViewHolder(holder, position);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestNextData() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        WrapperUtils.onAttachedToRecyclerView(mInnerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                // The footer takes the full span count. Other rows keep the span from oldLookup,
                // or 1 when it is null.
                return isLoadMorePosition(position) ? layoutManager.getSpanCount() : oldLookup != null ? oldLookup.getSpanSize(position) : 1;
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if(mInnerAdapter!=null){
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            WrapperUtils.setFullSpan(holder);
        }
        if(onViewWindowListener != null){
            onViewWindowListener.onViewAttachedToWindow(holder);
        }
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if(mInnerAdapter!=null){
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
        if(onViewWindowListener != null){
            onViewWindowListener.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the inner count, so with an empty inner adapter position 0 is the
        // footer.
        return mInnerAdapter.getItemCount() + 1;
    }

    /**
     * No range check is made: a negative value moves the window past the end, so no prefetch
     * happens.
     */
    public LoadMoreAdapter setPreLoadNum(int preLoadNum) {
        this.realPreLoadNum = preLoadNum;
        return this;
    }

    /**
     * Negative numbers are ignored and the previous minimum is kept.
     */
    public LoadMoreAdapter setMinRequestNum(int num){
        if(num >= 0){
            this.minNum = num;
        }
        return this;
    }

    private boolean hasLoadMore() {
        return mOnLoadMoreListener != null && mOnLoadMoreListener.hasMoreData();
    }

    private boolean noData(){
        return mOnLoadMoreListener!=null && mOnLoadMoreListener.noData();
    }

    private boolean isLoadMorePosition(int position) {
        // position >= 0 excludes RecyclerView.NO_POSITION (-1), and any index at or past the inner
        // count is the footer.
        return position >=0 && position >= mInnerAdapter.getItemCount();
    }

    private boolean showPreLoad(int position) {
        return position > minNum && position >= getItemCount() - realPreLoadNum;
    }

    /**
     * Releases the inner adapter, first emptying it through destroy when it is a MultiAdapter.
     */
    public void destroy(){
        if(mInnerAdapter!=null){
            if(mInnerAdapter instanceof MultiAdapter){
                MultiAdapter  mAdapter = (MultiAdapter) mInnerAdapter;
                mAdapter.destroy();
            }
            mInnerAdapter = null;
        }
    }

    /**
     * States passed to load(): LOADING while more data is expected, LOADED when it is finished,
     * and NODATA when the listener reports none at all.
     */
    public interface OnLoadMoreListener {
        int LOADING = 1;
        int LOADED = 2;
        int NODATA = 3;
        void onLoadMoreRequested();
        void load(int state);
        boolean hasMoreData();
        boolean noData();

    }

    /**
     * A null listener is ignored, so this setter cannot clear an existing listener.
     */
    public LoadMoreAdapter setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        if(onLoadMoreListener!=null){
            mOnLoadMoreListener = onLoadMoreListener;
        }
        return this;
    }

    public void setViewWindowListener(OnViewWindowListener onViewWindowListener){
        this.onViewWindowListener = onViewWindowListener;
    }

    public interface OnViewWindowListener{
        void onViewAttachedToWindow(RecyclerView.ViewHolder holder);
        void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
    }


}
