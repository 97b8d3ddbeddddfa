/*
 * Binds a caller-supplied list of SocialUser to rows of the item_follows layout. The list object
 * passed to the constructor is kept and changed in place by updateData and reset, so the caller
 * sees those changes. resume and pause register and unregister the adapter on the follow manager's
 * event bus and should be called in pairs. The optional AdapterCallback wraps each tap in
 * beforeClick and afterClick.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.UserIdentityIcon;

import java.util.List;

/**
 * Rows of a social user list (followers, following, likes). A tap opens the user's profile; a
 * successful follow change asks the owner to reload while the adapter is resumed.
 */
public class SocialUserAdapter extends BaseAdapter {

    /**
     * Adds reload to the click hooks so the owner can refetch its data after a follow change.
     */
    public interface AdapterCallback extends ClickCallback {
        void reload();
    }

    private List<SocialUser> m_users;
    private Context m_context;
    private AdapterCallback m_callback;
    private int m_avatarSize;

    public SocialUserAdapter(List<SocialUser> users, Context context) {
        m_users = users;
        m_context = context;
        // Avatar size in pixels for 40dp, computed once and passed to every image load.
        m_avatarSize = (int) CommonUtils.dpToPx(40.0f);
    }

    public void setCallback(AdapterCallback callback) {
        m_callback = callback;
    }

    /**
     * Replaces the rows; a null list clears them.
     */
    public void updateData(List<SocialUser> users) {
        // The held list is cleared before copying, so passing the very list object this adapter
        // holds leaves the rows empty.
        m_users.clear();
        if (users != null) {
            m_users.addAll(users);
        }
        notifyDataSetChanged();
    }

    public void reset() {
        m_users.clear();
        notifyDataSetChanged();
    }

    public void resume() {
        // Registers this adapter as a subscriber; until this is called, onEventMainThread is not
        // called.
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
    }

    public void pause() {
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);
    }

    /**
     * Failed results are ignored, and so is every event when no callback is set.
     */
    public void onEventMainThread(FollowManager.FollowResult event) {
        if (event.status == SocialManager.ResultState.SUCCESS && m_callback != null) {
            m_callback.reload();
        }
    }

    @Override
    public int getCount() {
        return m_users.size();
    }

    @Override
    public SocialUser getItem(int position) {
        return m_users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so the name, avatar, identity icon and click listener are all set
            // again on each bind to replace the previous user's.
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_follows, parent, false);
        }
        final SocialUser user = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        FDTImageView ivFace = (FDTImageView) convertView.findViewById(R.id.iv_userface);
        // Falls back to the user id when the name is null or empty.
        tvName.setText(CommonUtils.StringChecks.isNullOrEmpty(user.username) ? user.userid : user.username);
        // The literal text "null" counts as no URL; an empty Uri is then set in place of the
        // avatar a recycled row may still show.
        if (!CommonUtils.StringChecks.isNullOrEmpty(user.servingUrl) && !user.servingUrl.equals("null")) {
            ivFace.setImageUrl(user.servingUrl, m_avatarSize);
        } else {
            ivFace.setImageURI(Uri.parse(""));
        }
        UserIdentityIcon.setUserIdentityIcon(convertView.findViewById(R.id.icon_user_identify), user.identify);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_callback != null) {
                    m_callback.beforeClick();
                }
                Bundle bundle = new Bundle();
                // The profile screen gets the id under the "userid" key, taken from the final user
                // captured when this row was bound.
                bundle.putString("userid", user.userid);
                ForexApplication.getInstance2().getNetworkManager().showView(83005, bundle, false);
                if (m_callback != null) {
                    m_callback.afterClick();
                }
            }
        });
        return convertView;
    }
}
