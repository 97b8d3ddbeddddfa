/*
 * Search-result row for one user or group. createView inflates the row and stores its child views
 * in a ViewHolder set as the view's tag, and bindView reads that tag to show the display name, the
 * member count for groups and the avatar. Occurrences of the search keyword in the name are
 * coloured, and tapping the row opens a screen that receives the user in a Bundle. bindView only
 * works on views made by createView, because it casts the tag to ViewHolder.
 */
package com.gallerex.thridparty.im.Data.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;

public class PeopleItem extends ListItem<PeopleItem> {
    protected static class ViewHolder{
        FDTImageView avatar;
        TextView nameText;
        TextView groupText;
        View panel;
    }

    private IMUser user;
    private String keyword;
    public PeopleItem(IMUser user,String keyword){
        this.type = ItemType.People;
        this.user = user;
        this.keyword = keyword;
    }

    @Override
    public View createView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.im_search_recent,null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (FDTImageView)layout.findViewById(R.id.im_search_recent_img);
        holder.nameText = (TextView)layout.findViewById(R.id.im_search_recent_tv);
        holder.groupText = (TextView)layout.findViewById(R.id.im_search_recent_group_tv);
        holder.panel = layout.findViewById(R.id.im_search_recent_panel);
        // Storing the holder as the tag lets bindView reach the child views without calling
        // findViewById again.
        layout.setTag(holder);
        return layout;
    }

    @Override
    public void bindView(PeopleItem item, View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // The name and group count come from the item argument, while the click target and avatar
        // URL below come from this instance, as does the keyword.
        IMUser user = item.getUser();
        String name = ForexApplication.getInstance2().getImManager().getSocialImManager().getDisplayName(user);
        if(user.isGroup)
            holder.groupText.setText("("+user.groupMemberNum+")");
        else
            holder.groupText.setText("");
        // The empty check prevents an endless loop: an empty keyword matches at every index, so
        // the loop below would never advance. Matching is case-sensitive.
        if(!keyword.isEmpty() && name.contains(keyword)) {
            int color = BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus);
            SpannableString text = new SpannableString(name);

            // Highlight every occurrence of the keyword in the name
            int index = 0;
            // Each search restarts at the end of the previous match, so matches never overlap. For
            // example, with name "banana" and keyword "an", spans cover 1–3 and 3–5, then indexOf
            // returns -1 and the loop stops.
            while ((index = name.indexOf(keyword,index))>=0){
                int end = index + keyword.length();
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                text.setSpan(span,index,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = end;
            }
            holder.nameText.setText(text);
        }
        else {
            holder.nameText.setText(name);
        }

        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation is posted to the view's message queue, so it runs after the click
                // callback returns.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The user object travels in the Bundle under the "ContactUserTag" key.
                        bundle.putSerializable("ContactUserTag", PeopleItem.this.user);
                        BaseApplication.getInstance().getNetworkManager().showView(86021,bundle,false);
                    }
                });

            }
        });

        String url = this.user.servingUrl;
        if(!CommonUtils.StringChecks.isNullOrEmpty(url)) {
            holder.avatar.setImageUrl(url,BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.im_user_size));
        }
        else {
            // With no URL, the image is reset with a null URI instead of loading anything.
            holder.avatar.setImageURI((Uri) null);
        }
    }

    public IMUser getUser() {
        return user;
    }
}
