/*
 * Search-list row showing one line of text. createView inflates the layout and keeps its TextView
 * in a private holder set as the tag, and bindView writes the text through that holder.
 */
package com.gallerex.thridparty.im.Data.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallerex.forex.R;

public class SessionItem extends ListItem<SessionItem>{
    private String text;

    public SessionItem(String text){
        this.type = ItemType.Session;
        this.text = text;
    }

    @Override
    public View createView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.im_search_session,null);
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView)layout.findViewById(R.id.im_search_sesstion_tv);

        layout.setTag(holder);
        return layout;
    }

    @Override
    public void bindView(SessionItem item, View view) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // Writes this instance's text and ignores the item argument, so the view shows whatever
        // text this object was constructed with.
        holder.textView.setText(text);
    }

    private static class ViewHolder{
        TextView textView;
    }
}
