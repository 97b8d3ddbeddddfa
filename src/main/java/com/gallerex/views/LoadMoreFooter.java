/*
 * Wraps an inflated footer view and tracks whether it is added to a HeaderFooterAdapter. attachTo
 * adds the footer and marks it added. setFooterAdded then adds or removes it only when the
 * requested state differs from the current one.
 */
package com.gallerex.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gallerex.adapter.HeaderFooterAdapter;
import com.gallerex.forex.R;

public class LoadMoreFooter {
    private final View footerView;

    private HeaderFooterAdapter<?> listAdapter;

    private boolean footerAdded;

    public LoadMoreFooter(Context context, int style) {
        LayoutInflater inflater = LayoutInflater.from(context);

        footerView = inflater.inflate(R.layout.listview_loadmore_footer, null);
        footerView.setVisibility(View.VISIBLE);
    }

    public LoadMoreFooter attachTo(HeaderFooterAdapter<?> listAdapter) {
        this.listAdapter = listAdapter;
        listAdapter.addFooter(footerView);
        footerAdded = true;
        return this;
    }

    public LoadMoreFooter setFooterAdded(boolean added) {
        // Before attachTo there is no adapter, so only the flag changes; attachTo later adds the
        // footer whatever the flag holds.
        if (footerAdded != added && listAdapter != null) {
            if (added) {
                listAdapter.addFooter(footerView);
            } else {
                listAdapter.removeFooter(footerView);
            }
        }
        footerAdded = added;
        return this;
    }
}
