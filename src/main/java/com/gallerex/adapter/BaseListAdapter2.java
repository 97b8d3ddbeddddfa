/*
 * Base list adapter that holds a caller-supplied item list, plus a context and a LayoutInflater
 * for subclasses' getView. Each item's position doubles as its id.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {

	protected List<T> items;
	protected LayoutInflater inflater;
	protected Context context;

	public BaseListAdapter2(Context context, List<T> items) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}

	public int getCount() {
		// A null list counts as empty, and getItem then returns null instead of throwing.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}




}
