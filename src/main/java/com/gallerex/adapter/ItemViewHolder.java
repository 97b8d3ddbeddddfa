/*
 * Inflates a row layout once and caches its child views by id. The holder attaches itself as the
 * row's tag, so recycled rows skip both inflation and lookups.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private View itemView;

	private ItemViewHolder(Context context, ViewGroup parent, int resId,
			int position) {

		itemView = LayoutInflater.from(context).inflate(resId, parent, false);
		itemView.setTag(this);

	}

	/**
	 * A non-null view must have been built by this method, because its tag is cast back to
	 * ItemViewHolder.
	 */
	public static ItemViewHolder obtain(Context context, View view,
			ViewGroup parent, int resId, int position) {

		if (view == null) {
			return new ItemViewHolder(context, parent, resId, position);
		} else {
			return (ItemViewHolder) view.getTag();
		}

	}

	public View getItemView() {
		return itemView;
	}

	public <T extends View> T findView(int id) {
		// A view is cached after its first lookup. An id that is not found stores null and is
		// searched again on every call.
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}
}
