/*
 * Base RecyclerView adapter that keeps a list of items and leaves view creation and binding to
 * subclasses through createView and bindView. onCreateViewHolder wraps each created view in an
 * ItemViewHolder, which caches child views by id and forwards row clicks to the listener with the
 * position and item.
 */
package com.gallerex.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SimpleItemAdapter<T> extends RecyclerView.Adapter<SimpleItemAdapter<T>.ItemViewHolder> {

    private OnItemClickListener<T> listener;

    private List<T> items;

    private Handler mHandler;

    private Context context;

    public SimpleItemAdapter(Context context) {
        this(context, null);
    }

    public SimpleItemAdapter(Context context, SimpleItemAdapter.OnItemClickListener<T> listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<T>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void addAll(List<T> list) {
        // Replaces rather than appends: the current items are cleared before the new ones are
        // copied in.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    protected abstract void bindView(T item, SimpleItemAdapter<T>.ItemViewHolder holder);

    protected abstract View createView(Context context, ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return (null != items && position < items.size()) ? items.get
            (position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<T> getList() {
        return items;
    }

    @Override
    public void onBindViewHolder(SimpleItemAdapter<T>.ItemViewHolder holder, int position) {
        bindView(getItem(position), holder);
    }

    @Override
    public SimpleItemAdapter<T>.ItemViewHolder onCreateViewHolder(ViewGroup parent, int
        viewType) {
        return new ItemViewHolder(
            createView(context, parent, viewType), listener);
    }

    public void query(Bundle bundle) {

    }

    //重置/清除数据
    public void reset() {
        items.clear();
        notifyDataSetChanged();
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts to the main looper, so the runnable runs later even when called from the
        // main thread.
        mHandler.post(runnable);
    }

    public void setClickListener(SimpleItemAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<T> items) {
        // Keeps the caller's list itself and sends no notification, so the caller must call a
        // notify method after swapping.
        this.items = items;
    }

    public static interface OnItemClickListener<T> {
        public void onItemClick(View view, int position, T item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Map<Integer, View> views;

        public ItemViewHolder(View view, SimpleItemAdapter.OnItemClickListener listener) {
            super(view);
            views = new HashMap<Integer, View>();
            views.put(0, view);
            // The handler is set only when a listener exists at creation; holders made earlier get
            // none, even after setClickListener.
            if (listener != null) view.setOnClickListener(this);
        }

        public View getRootView() {
            return findCachedView(0);
        }

        public void cacheView(int viewId) {
            View v = getRootView() != null ? getRootView().findViewById(viewId) : null;
            if (v != null) {
                views.put(viewId, v);
            }
        }

        /**
         * Searches under the root view on the first request and caches only a view that is found.
         * An id absent from the layout is searched again on every call and returns null.
         */
        public View findCachedView(int viewId) {
            if (views.containsKey(viewId)) {
                return views.get(viewId);
            } else {
                cacheView(viewId);
                return views.get(viewId);
            }
        }

        public <V extends View> V getChildView(int viewId) {
            // Unchecked cast: a wrong V type fails with ClassCastException where the result is
            // assigned.
            return (V) findCachedView(viewId);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to an adapter row, so the click is
            // dropped. The listener read here is the adapter's current one.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position, getItem(position));
            }
        }
    }
}
