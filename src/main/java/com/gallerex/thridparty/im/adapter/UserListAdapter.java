/*
 * Adapter that lists IM users by name and avatar, inflating a row only when no recycled view is
 * given. getView looks up the row's children each time, fills the title and photo, and installs a
 * click listener that passes the row's user to the OnSelectListener if one is set. The photo size
 * is computed once from 40dp and cached.
 */
package com.gallerex.thridparty.im.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private List<IMUser> users;
    private OnSelectListener listener;
    private boolean showTick = false;
    /**
     * -1 means not yet computed; getPhotoSize fills it on first use and reuses it afterwards.
     */
    private int photoSize = -1;
    public UserListAdapter(List<IMUser> users){
        this.users = users;
    }

    private int getPhotoSize(){
        if(photoSize <= 0)
            photoSize = (int)CommonUtils.dpToPx(40.0f);
        return photoSize;
    }

    public IMUser getUser(int index){
        return users.get(index);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null ){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_control_input_query_item,null);
        }

        TextView titleText = (TextView)view.findViewById(R.id.input_query_item_title_tv);
        TextView detailText = (TextView)view.findViewById(R.id.input_query_item_detail_tv);
        FDTImageView imageView = (FDTImageView)view.findViewById(R.id.input_query_item_photo_img);
        ImageView resultImageView = (ImageView) view.findViewById(R.id.input_query_item_img_tick);

        detailText.setVisibility(View.GONE);
        final IMUser user = getUser(position);
        titleText.setText(user.username);
        // showTick has no setter in this class, so the tick stays INVISIBLE, which keeps its
        // layout space, unlike GONE.
        if(showTick) {
            resultImageView.setVisibility(View.VISIBLE);
        }else {
            resultImageView.setVisibility(View.INVISIBLE);
        }

        String servingUrl = user.servingUrl;
        // Besides null and empty, the literal string "null" is also treated as no URL and falls
        // back to the avatar_small drawable.
        if(servingUrl != null && !servingUrl.equals("") && !servingUrl.equals("null")) {
            imageView.setImageUrl(servingUrl,getPhotoSize());
        }
        else{
            imageView.setImageURI((Uri) null);
            imageView.setImageResource(R.drawable.avatar_small);
        }

        // A new listener is set on every call, so a recycled row selects the user now at its
        // position, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSelectItem(user);
                }
            }
        });

        return view;
    }

    public interface OnSelectListener{
        void onSelectItem(IMUser user);
    }
}
