/*
 * Shows either the list or a separate empty view, depending on whether the current adapter has any
 * items. An observer is moved from the old adapter to the new one on each setAdapter.
 * Count-changing notifications, and setting the adapter or the empty view, re-run
 * updateEmptyState. Until both an adapter and an empty view exist, visibility is left as it is.
 */
package com.gallerex.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerviewSupportEmptyView extends RecyclerView {
    private View emptyView;

    /**
     * Listens only for the notifications that can change the item count.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public RecyclerviewSupportEmptyView(Context context) {
        super(context);
    }

    public RecyclerviewSupportEmptyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RecyclerviewSupportEmptyView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Detaching from the old adapter stops its later changes from toggling visibility.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    void updateEmptyState() {
        // With the adapter or empty view missing, both visibilities keep whatever they had.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // The two views are always set opposite: zero items shows only the empty view.
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }
}
