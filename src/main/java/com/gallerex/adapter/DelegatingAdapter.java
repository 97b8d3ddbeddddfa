/*
 * ArrayAdapter of ItemWrapper values whose row views, view types and enabled state come from a
 * BaseListAdapter delegate. setDelegate swaps the delegate, clears the wrapped items and moves the
 * attachment from the old delegate to the new one. getView wraps each delegate view in a
 * FrameLayout tagged with the delegate's class, so a recycled child is offered back only to the
 * delegate class that built it.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.List;

public class DelegatingAdapter extends ArrayAdapter<ItemWrapper> {

    private BaseListAdapter delegate;

    private Context context;

    public DelegatingAdapter(Context context, List<ItemWrapper> list) {
        super(context, 0, list);
        this.context = context;
    }

    public void setDelegate(BaseListAdapter delegate) {
        // Passing the current delegate again keeps the items; only the refresh below runs.
        if (this.delegate != delegate) {
            clear();
            if (this.delegate != null) {
                // The old delegate is detached before the field changes, so it stops referring to
                // this adapter.
                this.delegate.attachAdapter((DelegatingAdapter) null);
            }
            this.delegate = delegate;
            if (this.delegate != null) {
                this.delegate.attachAdapter(this);
            }
        }
        notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        return this.delegate.getViewType(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout layoutContainer;
        View result = null;
        if (this.delegate == null) {
            result = super.getView(position, convertView, parent);
        } else {
            View headerView;
            if (convertView == null) {
                layoutContainer = new FrameLayout(this.context);
                result = layoutContainer;
                headerView = null;
            } else {
                layoutContainer = (FrameLayout) convertView;
                result = layoutContainer;
                // The container's tag holds the delegate class that built its child.
                Class<?> cls = (Class) layoutContainer.getTag();
                View childAt = layoutContainer.getChildAt(0);
                layoutContainer.removeAllViews();
                // A child built by a different delegate class is dropped, and a new view is
                // requested with a null convert view.
                if (cls.equals(this.delegate.getClass())) {
                    headerView = this.delegate.createView(position, childAt, parent);
                } else {
                    headerView = null;
                }
            }
            // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the delegate's view
            // fills the row's width.
            layoutContainer.addView(this.delegate.createView(position, headerView, parent), new FrameLayout.LayoutParams(-1, -2));
            layoutContainer.setTag(this.delegate.getClass());
        }
        return result;
    }

    public int getViewTypeCount() {
        // Without a delegate, the view type count falls back to ArrayAdapter's.
        return this.delegate != null ? this.delegate.getTypeCount() : super.getViewTypeCount();
    }

    public boolean isEnabled(int position) {
        return delegate.isItemEnabled(position);
    }
}
