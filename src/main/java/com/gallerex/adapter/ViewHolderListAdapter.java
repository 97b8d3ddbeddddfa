/*
 * BaseAdapter over an Object array, where subclasses supply the row layout and a ViewHolder that
 * fills a row from one item. getView inflates the layout and creates a holder only for new rows,
 * stores the holder in the row's tag and reuses it for recycled rows. setItems replaces the array
 * and refreshes the list, mapping null or empty input to a shared empty array.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallerex.util.ViewFinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ViewHolderListAdapter<V> extends BaseAdapter {

    public static abstract class ViewHolder<V> {
        public ViewFinder finder;
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.finder = new ViewFinder(itemView);
        }

        public abstract void setData(V v);
    }

    /**
     * A shared zero-length array, so items is never null.
     */
    private static final Object[] EMPTY;
    private final LayoutInflater inflater;
    private Object[] items;

    static {
        EMPTY = new Object[0];
    }

    public ViewHolderListAdapter(Context context) {
        this(LayoutInflater.from(context));
    }

    public ViewHolderListAdapter(LayoutInflater inflator) {
        this.inflater = inflator;
        this.items = EMPTY;
    }

    public abstract ViewHolder<V> createViewHolder(View view);

    public int getCount() {
        return this.items.length;
    }

    public LayoutInflater getInflator() {
        return this.inflater;
    }

    public V getItem(int position) {
        // This is an unchecked cast, so every stored element must be a V.
        return (V) this.items[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public abstract int getItemLayout();

    protected List<V> getItems() {
        // Arrays.asList returns a fixed-size view backed by the current array.
        return (List<V>) Arrays.asList(this.items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<V> holder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout's root layout parameters.
            convertView = getInflator().inflate(getItemLayout(), null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return convertView;
    }

    public void setItems(Collection<?> items) {
        if (items == null || items.isEmpty()) {
            // Null and empty collections share EMPTY instead of getting a new array.
            setItems(EMPTY);
            return;
        }
        setItems(items.toArray());
    }

    public void setItems(Object[] items) {
        if (items != null) {
            // The array itself is kept, not copied, so later writes to it change the rows.
            this.items = items;
        } else {
            this.items = EMPTY;
        }
        notifyDataSetChanged();
    }
}
