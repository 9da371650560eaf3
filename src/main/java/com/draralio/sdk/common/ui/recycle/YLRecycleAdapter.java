package com.draralio.sdk.common.ui.recycle;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.common.ui.inter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a data list whose rows come from an IViewHolderCreator; a click on a
 * row goes to the click listener with its position and item.
 */
public class YLRecycleAdapter<D> extends RecyclerView.Adapter<BaseViewHolder<D>> {
    private List<D> dataList = new ArrayList<>();
    private IViewHolderCreator<D> creator;
    private OnItemClickListener<D> clickListener;

    public YLRecycleAdapter<D> itemCreator(IViewHolderCreator<D> creator) {
        this.creator = creator;
        return this;
    }

    public YLRecycleAdapter<D> clickListener(OnItemClickListener<D> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * The adapter shows the given list itself, so later changes to it show after a notify.
     */
    public void setDataList(List<D> dataList) {
        this.dataList = dataList == null ? new ArrayList<D>() : dataList;
        notifyDataSetChanged();
    }

    public void notifyDataSetChange() {
        notifyDataSetChanged();
    }

    public void notifyItemRangeInsert(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @NonNull
    @Override
    public BaseViewHolder<D> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return creator.createViewHolder(parent.getContext(), parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder<D> holder, int position) {
        holder.onBindViewHolder(dataList.get(position), dataList);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos >= 0 && pos < dataList.size()) {
                    clickListener.onClick(v, pos, dataList.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
