/*
 * Generic RecyclerView adapter whose view types are indexes into layoutIds. getViewType picks an
 * index for each item, createHolder inflates that layout into a SparseViewHolder, and bindItem
 * fills the holder with the item. Subclasses implement bindItem and may override getViewType; its
 * default of 0 means a single layout.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter {

    private SparseArray<View> viewCache = new SparseArray<View>();
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items;
    protected int[] layoutIds;

    public RecyclerAdapter(Context context, List<T> items, int ... layoutIds) {
        this.context = context;
        this.items = items;
        this.layoutIds = layoutIds;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position, items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders must come from createHolder, because this cast assumes SparseViewHolder.
        bindHolder((SparseViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    protected abstract void bindItem(SparseViewHolder holder, int position, T item);

    public void bindHolder(SparseViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    public SparseViewHolder createHolder(ViewGroup parent, int layoutIndex) {

        // A negative index throws here. With an empty array, index 0 passes this check and is
        // rejected by the next one.
        if(layoutIndex < 0 || layoutIndex > layoutIds.length) {
            throw new ArrayIndexOutOfBoundsException("layoutIndex");
        }

        if(layoutIds.length == 0) {
            throw new IllegalArgumentException("not layoutId");
        }

        int layoutId = layoutIds[layoutIndex];

        // Inflates a new view unless viewCache already holds one for this layout id.
        View view = viewCache.get(layoutId);
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
        }
        SparseViewHolder holder = (SparseViewHolder) view.getTag();
        // A tagged holder is reused only when its getItemPosition() equals this layout id;
        // otherwise a new SparseViewHolder wraps the view.
        if (holder == null || holder.getItemPosition() != layoutId) {
            holder = new SparseViewHolder(context, layoutId, view);
        }

        return holder;
    }

    public int getViewType(int position, T item) {
        return 0;
    }

}
