/*
 * RecyclerView adapter over a list of ItemWrapper values whose holders are created and bound by a
 * SocialPostAdapter delegate. Each row's view type is the view_type of the SocialPost it wraps, so
 * every wrapped value must be a SocialPost. setDelegate swaps delegates and moves the attachment
 * between them.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gallerex.core.manager.data.social.SocialPost;

import java.util.ArrayList;
import java.util.List;

public class RecyclerDelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private SocialPostAdapter delegate;
    private List<ItemWrapper> items;

    public RecyclerDelegateAdapter(SocialPostAdapter adapter, Context context, List<ItemWrapper> items) {
        this.items = new ArrayList();
        this.delegate = adapter;
        this.context = context;
        // The caller's list replaces the empty one, so later changes to it, including the clear in
        // setDelegate, are shared with the caller.
        this.items = items;
    }

    public void setDelegate(SocialPostAdapter adapter) {
        if (this.delegate != adapter) {
            // Switching to a different delegate empties the shared list.
            this.items.clear();
            if (this.delegate != null) {
                this.delegate.attachAdapter((RecyclerView.Adapter) null);
            }
            this.delegate = adapter;
            if (this.delegate != null) {
                this.delegate.attachAdapter(this);
            }
        }
        notifyDataSetChanged();
    }

    public int getItemCount() {
        // A null list reads as empty.
        return this.items == null ? 0 : this.items.size();
    }

    public ItemWrapper getItem(int position) {
        return this.items.get(position);
    }

    public int getPosition(ItemWrapper item) {
        return this.items == null ? -1 : this.items.indexOf(item);
    }

    public int getItemViewType(int position) {
        return ((SocialPost) this.items.get(position).getValue()).view_type;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.delegate.bindPostHolder(holder, position, this.items.get(position));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.delegate.createViewHolder(parent, viewType);
    }
}
