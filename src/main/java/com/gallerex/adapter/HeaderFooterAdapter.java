/*
 * Wraps a ViewHolderListAdapter in Android's HeaderViewListAdapter so footers can be added at any
 * time after construction. The public constructor creates empty header and footer lists and hands
 * the same instances both to super and to its own fields. Because of this, addFooter appends to
 * the list the superclass reads from. Each add or successful remove notifies the wrapped data
 * adapter, which makes the ListView query the counts again.
 */
package com.gallerex.adapter;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class HeaderFooterAdapter<E extends ViewHolderListAdapter> extends HeaderViewListAdapter {
	private final E dataAdapter;
	private final ArrayList<ListView.FixedViewInfo> footerInfos;
	private final ArrayList<ListView.FixedViewInfo> headerInfos;
	private final ListView listView;

	public HeaderFooterAdapter(ListView listView, E dataAdapter) {
		this(new ArrayList<ListView.FixedViewInfo>(), new ArrayList<ListView.FixedViewInfo>(), listView, dataAdapter);
	}

	/**
	 * Private so that the lists given to super and the fields are guaranteed to be the same
	 * instances; separate lists would make added footers invisible.
	 */
	private HeaderFooterAdapter(ArrayList<ListView.FixedViewInfo> headerInfos,
			ArrayList<ListView.FixedViewInfo> footerInfos, ListView listView, E dataAdapter) {
		super(headerInfos, footerInfos, dataAdapter);
		this.headerInfos = headerInfos;
		this.footerInfos = footerInfos;
		this.listView = listView;
		this.dataAdapter = dataAdapter;
	}

	public HeaderFooterAdapter<E> addFooter(View footer) {
		return addFooter(footer, null, false);
	}

	public HeaderFooterAdapter<E> addFooter(View footer, Object data, boolean isSelectable) {
		// FixedViewInfo is an inner class of ListView, so it needs a ListView instance to be
		// created.
		ListView.FixedViewInfo info = listView.new FixedViewInfo();
		info.view = footer;
		info.data = data;
		info.isSelectable = isSelectable;
		footerInfos.add(info);
		// HeaderViewListAdapter registers its observers on the wrapped adapter, so notifying the
		// data adapter is what reaches the ListView.
		dataAdapter.notifyDataSetChanged();
		return this;
	}

	public E getDataAdapter() {
		return dataAdapter;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return getDataAdapter();
	}

	@Override
	public boolean isEmpty() {
		// Ignores headers and footers, so a list holding only a footer still counts as empty, for
		// example for an empty view.
		return dataAdapter.isEmpty();
	}

	@Override
	public boolean removeFooter(View v) {
		boolean result = super.removeFooter(v);
		// Notifies only when super actually removed the view.
		if (result) {
			dataAdapter.notifyDataSetChanged();
		}
		return result;
	}

	@Override
	public boolean removeHeader(View v) {
		boolean result = super.removeHeader(v);
		if (result) {
			dataAdapter.notifyDataSetChanged();
		}
		return result;
	}
}
