/*
 * Backs a single-choice picker of social groups. getView inflates a row once, caches its tick,
 * photo and name views in a ViewHolder tag, and bindView fills them from the group at the
 * position. The selection is a single index held in selectedPosition. Clicking a row stores its
 * position and calls notifyDataSetChanged, so every visible row is rebound and the tick moves.
 * Callers can read or preset the selection through the getter and setter, with -1 meaning nothing
 * is selected.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.forex.R;

import java.util.List;

public class SocialGroupPickerAdapter extends ArrayAdapter<SocialGroup> {

    static class ViewHolder {
        ImageView tickImage;
        FDTImageView photoImage;
        TextView name;
    }

    private List<SocialGroup> groups;
    /**
     * -1 means no selection; any other value is a list index compared against each row's position.
     */
    private int selectedPosition = -1;
    private int thumbSize = -1;

    public SocialGroupPickerAdapter(Context context, List<SocialGroup> objects) {
        super(context, 0, objects);
        this.groups = objects;
    }

    private void bindView(View view, final int position) {
        SocialGroup group = groups.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The "-1" group shows a fixed timeline label instead of its name; groupid must be
        // non-null, since equals is called on it.
        if (group.groupid.equals("-1")) {
            holder.name.setText(R.string.social_my_timeline);
        } else {
            holder.name.setText(group.name);
        }
        String thumbUrl = group.servingUrl;
        // An empty url and the literal text "null" both count as absent, and the photo is cleared
        // with an empty Uri.
        if (thumbUrl != null && !thumbUrl.equals("") && !thumbUrl.equals("null")) {
            holder.photoImage.setImageUrl(thumbUrl, thumbSize());
        } else {
            holder.photoImage.setImageURI(Uri.parse(""));
        }
        // Example: with selectedPosition 2, row 2 gets select_done and every other row gets
        // select01.
        if (selectedPosition == position) {
            holder.tickImage.setImageResource(R.drawable.select_done);
        } else {
            holder.tickImage.setImageResource(R.drawable.select01);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshing the whole adapter is what unticks the row that was selected before.
                selectedPosition = position;
                SocialGroupPickerAdapter.this.notifyDataSetChanged();

            }
        });
    }

    private int thumbSize() {
        if (thumbSize <= 0)
            thumbSize = (int) CommonUtils.dpToPx(40.0F);

        return thumbSize;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This does not call notifyDataSetChanged, so visible rows show the new tick only after their
     * next rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timelines_group_picker_item, null);

            ViewHolder holder = new ViewHolder();
            holder.tickImage = (ImageView) convertView.findViewById(R.id.social_group_picker_item_tick_img);
            holder.photoImage = (FDTImageView) convertView.findViewById(R.id.social_group_picker_item_photo_img);
            holder.name = (TextView) convertView.findViewById(R.id.social_group_picker_item_name_tv);

            convertView.setTag(holder);
        }

        bindView(convertView, position);

        return convertView;
    }

}
