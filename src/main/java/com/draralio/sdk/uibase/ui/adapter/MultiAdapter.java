/*
 * RecyclerView adapter for mixed item kinds. For each item it looks up a registered ItemViewHolder
 * in a ViewHolderPool, which supplies the view type, creates the holder and binds it. An optional
 * OnCreateHolderListener is asked first at each step: its type is used unless it returns -99, a
 * non-null holder from it replaces pool creation, and a true result from onBindHolder skips pool
 * binding. Every created holder forwards clicks and long clicks with the adapter position read at
 * click time. set() replaces the backing list and refreshes the whole list; destroy() empties both
 * the list and the pool.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.uibase.ui.adapter.util.Linker;
import com.draralio.sdk.uibase.ui.adapter.util.ViewHolderPool;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;

import java.lang.reflect.Field;
import java.util.List;

public class MultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MultiAdapter.class.getSimpleName();

    /**
     * Holds the caller's own list: set() stores the reference it is given, so clearing it here
     * also empties the caller's list.
     */
    private List items;
    /**
     * Created on first use from the first parent's context and reused for all later holders.
     */
    private LayoutInflater inflater;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private ViewHolderPool typePool = new ViewHolderPool();

    public MultiAdapter() {
    }

    /**
     * The field is package-private, so classes in this package can read or replace it without the
     * setter.
     */
    OnCreateHolderListener onCreateHolderListener;

    public void setOnCreateHolderListener(OnCreateHolderListener listener){
        this.onCreateHolderListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(onCreateHolderListener!=null){
            RecyclerView.ViewHolder holder = onCreateHolderListener.onCreateHolder(parent,viewType);
            if(holder!=null){
                // Holders from the listener also forward clicks. Their item view is removed from
                // any parent it already has, because RecyclerView attaches it itself.
                setListener(parent,holder,viewType);
                if(holder.itemView.getParent()!=null){
                    ((ViewGroup)holder.itemView.getParent()).removeView(holder.itemView);
                }
                return holder;
            }
        }
        return createHolder(parent,viewType);
    }

    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Looked up by view type here, while binding later looks the holder up by item.
        ItemViewHolder viewHolder = typePool.getViewHolder(viewType);
        RecyclerView.ViewHolder holder=null;
        if(viewHolder==null){
            Log.e(TAG, "not register any view holder");
        }else {
            holder = viewHolder.onCreateViewHolder(inflater, parent, viewType);
            setListener(parent,holder,viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched before the listener runs so it can bind from the data; a true return
        // means the listener has fully bound the row.
        Object item = items.get(position);
        if(onCreateHolderListener!=null && onCreateHolderListener.onBindHolder(position,holder,item)){
            return;
        }
        ItemViewHolder viewHolder = getItemViewHolder(position);
        if(viewHolder!=null){
            viewHolder.onBindViewHolder(holder, position, item);
        }
    }

    public ItemViewHolder getItemViewHolder(int position) {
        Object item = items.get(position);
        ItemViewHolder viewHolder = typePool.getViewHolder(item);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if(onCreateHolderListener!=null) {
            type = onCreateHolderListener.getType(position);
            // -99 means the listener has no type for this position
            if (type != -99) {
                return type;
            }
        }
        // With no items the type falls back to 0; otherwise the pool chooses it from the item.
        if (items != null && !items.isEmpty()) {
            Object item = items.get(position);
            type = typePool.getItemViewType(item);
        } else {
            Log.i(TAG, "items is empty");
            type = 0;
        }

        return type;
    }

    public void register(ItemViewHolder holder) {
        if (holder != null) {
            // The holder keeps a back-reference to this adapter before it joins the pool.
            holder.adapter = this;
            typePool.register(holder);
        }
    }

    public <T> void register(Class<? extends T> clazz, Linker<T> linker, ItemViewHolder... holders) {
        // A null class or holder array registers nothing, and the three-argument overload rejects
        // null entries one by one with a log.
        if (clazz == null || holders == null) {
            return;
        }
        for (ItemViewHolder holder : holders) {
            register(clazz, holder, linker);
        }
    }

    public <T> void register(Class<? extends T> clazz, ItemViewHolder<T, ?> holder, Linker<T> linker) {
        if (clazz == null || holder == null) {
            Log.e(TAG, "clazz is null or holder is null!");
            return;
        }
        typePool.register(clazz, holder, linker);
    }

    @Override
    public int getItemCount() {
        // Zero before the first set() call, because items starts null.
        return items == null ? 0 : items.size();
    }

    public void destroy() {
        if(items!=null){
            // The list cleared here is the one passed to set(), so the caller's list is emptied
            // too.
            items.clear();
        }
        if(typePool != null){
            typePool.destroy();
        }
    }

    public void set(List list) {
        if(list==null){
            Log.e(TAG, "list must not be null");
            return;
        }

        // The old list is cleared only when a different list arrives. Passing the same list again
        // just refreshes it, and a replaced list object is left empty.
        if(items!=null && items!=list){
            items.clear();
        }
        this.items = list;
        notifyDataSetChanged();
    }

    public List getItems(){
        return items;
    }

    protected void setListener(ViewGroup parent, final RecyclerView.ViewHolder viewHolder, int viewType) {
        // When the item view already carries listener info, such as a click listener the holder
        // set, no adapter click listener is added; the long-click listener is always replaced.
        if (!checkListener(viewHolder.itemView)) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is read at click time, so it reflects moves since binding;
                        // during a layout change it can be NO_POSITION (-1).
                        int position = viewHolder.getAdapterPosition();
                        mOnItemClickListener.onItemClick(v, viewHolder, position);
                    }
                }
            });
        }
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean t = false;
                if (onItemLongClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    t = onItemLongClickListener.onItemLongClick(v, viewHolder, position);
                }
                // Returns false when no listener is set, so the long press is not consumed.
                return t;
            }
        });
    }

    // Reads View's private listener info to tell whether the item view already has listeners
    private boolean checkListener(View view) {
        // Starts as true. A failed reflective read counts as no listener, so the adapter then adds
        // its own.
        boolean hasListener = true;
        Class<View> viewClass = View.class;
        try {
            Field infoField = viewClass.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object v = infoField.get(view);
            if (v == null) {
                hasListener = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasListener = false;
        }
        return hasListener;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The window listener runs before any OnViewAttachListener callback that the holder itself
        // implements.
        if(onViewWindowListener != null){
            onViewWindowListener.onViewAttachedToWindow(holder);
        }
        if(holder instanceof OnViewAttachListener){
            ((OnViewAttachListener)holder).onViewAttachedToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(onViewWindowListener!=null){
            onViewWindowListener.onViewDetachedFromWindow(holder);
        }

        if(holder instanceof OnViewAttachListener){
            ((OnViewAttachListener)holder).onViewDetachedFromWindow();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    private OnViewWindowListener onViewWindowListener;

    public interface OnViewWindowListener{
        void onViewAttachedToWindow(RecyclerView.ViewHolder holder);
        void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
    }

    public void setViewWindowListener(OnViewWindowListener onViewWindowListener) {
        this.onViewWindowListener = onViewWindowListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position);
    }
}
