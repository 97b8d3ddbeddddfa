/*
 * List adapter that lets each ListItem build and fill its own row. getView asks the item to create
 * a view when none is recycled, then always binds it, and the item's type value keys view
 * recycling.
 */
package com.gallerex.thridparty.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallerex.thridparty.im.Data.search.ListItem;

import java.util.List;

public class MessageListAdapter2 extends BaseAdapter {

	/**
	 * Held by reference, so callers that change the list must notify the adapter.
	 */
	private List<ListItem> messages;
	

	public MessageListAdapter2(List<ListItem> messages) {
		this.messages = messages;
	}

	public ListItem getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// BaseAdapter requires this value to lie in 0 to getViewTypeCount()-1, which holds only if
		// every ItemType value fits that range.
		return getMessage(position).getType2().getValue();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ListItem m = getMessage(position);
		m.getType2();
	
		if (view == null) {
			view = m.createView(parent.getContext());
		}
		m.bindView(m, view);

		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		return ListItem.ItemType.values().length;
	}

}
