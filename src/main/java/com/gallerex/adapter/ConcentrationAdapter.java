/*
 * Adapts a list of ConcentrationItem to a ListView: each row is the platform's one-line layout
 * with the item's name in text1, and the position doubles as the id. The list reference is kept as
 * given, so later changes to it appear after notifyDataSetChanged.
 */
package com.gallerex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallerex.web.manager.data.ConcentrationItem;

import java.util.List;

/**
 * Rows of the concentration search list (Fragment_Me_Search_Concentration): one line per item
 * with its name. The list is the caller's; it refills it and calls notifyDataSetChanged.
 */
public class ConcentrationAdapter extends BaseAdapter {

    private final List<ConcentrationItem> m_items;

    public ConcentrationAdapter(List<ConcentrationItem> items) {
        m_items = items;
    }

    public ConcentrationItem getConcentration(int position) {
        return m_items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return m_items == null ? 0 : m_items.size();
    }

    @Override
    public Object getItem(int position) {
        return getConcentration(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; the text is set again on
            // every call.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getConcentration(position).name);
        return convertView;
    }
}
