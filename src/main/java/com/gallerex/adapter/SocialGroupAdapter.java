/*
 * Supplies list rows for social groups. getView inflates a list_group row once per recycled view
 * and caches its image, name and root view in a ViewHolder tag; bindView then fills that holder
 * from the group at the position. Real groups show their name and thumbnail and open one of two
 * network-manager views on click, chosen by whether the current user id is among the group's
 * member ids. The "-1" entry shows a fixed timeline label and is made unclickable. The thumbnail
 * size is computed lazily and cached in a field shared by all rows.
 */
package com.gallerex.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.R;

import java.util.List;

public class SocialGroupAdapter extends BaseAdapter {

    /**
     * Cached child views stored as the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        FDTImageView image;
        TextView name;
        View itemView;

    }

    /**
     * Thumbnail size in pixels; -1 means it has not been computed yet.
     */
    private int thumbSize = -1;
    private List<SocialGroup> groups;

    public SocialGroupAdapter(List<SocialGroup> groups) {
        super();
        this.groups = groups;
    }

    /**
     * Converts 40dp to pixels on the first call and reuses the result; any non-positive cached
     * value triggers a recomputation.
     */
    private int thumbSize() {
        if (thumbSize <= 0)
            thumbSize = (int) CommonUtils.dpToPx(40.0F);

        return thumbSize;
    }

    private void bindView(View view, final int position) {

        SocialGroup group = groups.get(position);
        // getView sets the tag before calling bindView, so this cast holds for every row this
        // adapter created.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (group != null) {
            // "-1" marks the user's own timeline entry
            if (group.groupid != null && !group.groupid.equals("-1")) {
                holder.name.setText(group.name);
                String thumbUrl = group.servingUrl;
                // An empty string and the literal text "null" both count as no thumbnail, and the
                // image is cleared with an empty Uri instead.
                if (thumbUrl != null && !thumbUrl.equals("") && !thumbUrl.equals("null")) {
                    holder.image.setImageUrl(thumbUrl, thumbSize());
                } else {
                    holder.image.setImageURI(Uri.parse(""));
                }

                // A new listener is attached on every bind, replacing the one from the row's
                // previous group, so a recycled row opens the group now at its position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Reads the group from the list again when clicked, rather than reusing
                        // the one captured at bind time.
                        SocialGroup group = getGroup(position);
                        Bundle bundle = new Bundle();
                        // members and non-members of the group are sent to different pages
                        if (group.member_userids.contains(SocialManager.getCurrentUserId())) {
                            bundle.putSerializable("groupid", group.groupid);
                            BaseApplication.getInstance().getNetworkManager().showView(82009, bundle, false);
                        } else {
                            bundle.putSerializable("groupid", group.groupid);
                            BaseApplication.getInstance().getNetworkManager().showView(82007, bundle, false);
                        }

                    }
                });
            } else {
                // The listener and clickability must be cleared here because a recycled row may
                // still carry the listener of a real group.
                holder.name.setText(R.string.social_my_timeline);
                holder.image.setImageURI(Uri.parse(""));
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            }
        }
    }

    public SocialGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever the list is reordered or edited.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (FDTImageView) convertView.findViewById(R.id.group_img);
            holder.name = (TextView) convertView.findViewById(R.id.group_name);
            holder.itemView = convertView;
            convertView.setTag(holder);
        }
        // Binding runs for both newly inflated and recycled views.
        bindView(convertView, position);
        return convertView;
    }

}
