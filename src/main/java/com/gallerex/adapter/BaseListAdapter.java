package com.gallerex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the rows of a DelegatingAdapter (or of a RecyclerDelegateAdapter): the adapter that the
 * delegate is attached to holds the wrapped items, the delegate makes their views.
 */
public abstract class BaseListAdapter<T> {

    protected Context context;
    private DelegatingAdapter listAdapter;
    private RecyclerView.Adapter recyclerAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void attachAdapter(DelegatingAdapter adapter) {
        listAdapter = adapter;
    }

    public void attachAdapter(RecyclerView.Adapter adapter) {
        recyclerAdapter = adapter;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Whether the row is an ordinary one that can be tapped.
     */
    public boolean isNormalPost(int position) {
        return true;
    }

    /**
     * The wrapped item at the position, null outside the list.
     */
    @SuppressWarnings("unchecked")
    public ItemWrapper<T> getItemWrapper(int position) {
        if (position < 0 || position >= getSize()) {
            return null;
        }
        if (listAdapter == null) {
            return (ItemWrapper<T>) ((RecyclerDelegateAdapter) recyclerAdapter).getItem(position);
        }
        return (ItemWrapper<T>) listAdapter.getItem(position);
    }

    public int getSize() {
        if (listAdapter == null) {
            return recyclerAdapter == null ? 0 : recyclerAdapter.getItemCount();
        }
        return listAdapter.getCount();
    }

    /**
     * Redraws the rows (on the UI thread).
     */
    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the row of the item when it is in the list.
     */
    public void updateItem(ItemWrapper<T> item) {
        if (listAdapter != null && listAdapter.getPosition(item) >= 0
                || recyclerAdapter != null
                && ((RecyclerDelegateAdapter) recyclerAdapter).getPosition(item) >= 0) {
            refresh();
        }
    }

    final int getViewType(int position) {
        return getItemViewType(position);
    }

    final View createView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    final int getTypeCount() {
        return getViewTypeCount();
    }

    final boolean isItemEnabled(int position) {
        return isNormalPost(position);
    }
}
