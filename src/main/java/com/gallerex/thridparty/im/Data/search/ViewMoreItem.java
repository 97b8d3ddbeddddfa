/*
 * Row that offers to show more search results. createView inflates a panel and keeps it in a
 * holder tag, and bindView wires the panel's click to the listener, which receives this item's
 * text as its keyword. The hidden flag, false by default, both hides the panel and blocks clicks.
 */
package com.gallerex.thridparty.im.Data.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gallerex.forex.R;

/**
 * Extends the raw ListItem type, so bindView takes a plain ListItem, and that argument is not
 * used.
 */
public class ViewMoreItem extends ListItem {
    private String text;
    private OnItemClickListener listener;
    private boolean hidden;
    public ViewMoreItem(OnItemClickListener listener,String text){
        this.type = ItemType.ViewMore;
        this.listener = listener;
        this.text = text;
    }
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_search_view_more,null);
        ViewHolder holder = new ViewHolder();
        holder.panel = view.findViewById(R.id.im_search_view_more_panel);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(ListItem item, View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions are checked at click time, so with a null listener or hidden set
                // the tap does nothing.
                if(listener!=null && !hidden){
                    listener.onItemClick(text);
                }
            }
        });
        // GONE removes the panel from layout entirely, so a hidden row takes no space.
        if(hidden)
            holder.panel.setVisibility(View.GONE);
        else
            holder.panel.setVisibility(View.VISIBLE);
    }

    public static interface OnItemClickListener{
        void onItemClick(String keyword);
    }

    private static class ViewHolder{
        View panel;
    }
}
