/*
 * Drives a selectable list of IM users, where each row shows a name, an avatar, an identity icon
 * and a selection mark. Rows are read from the inherited items list, while UserFilter searches the
 * separate allUsers pool filled by addAllUsers and copies the matches into items. So addAllUsers
 * has to run before filtering, or every search empties the list. bindUserRow and isEnabled apply
 * the same three rules: a non-empty groupId, being currentUser, or being excluded while
 * currentUser is a group. A row that meets any of them is shown greyed out and cannot be clicked.
 * The selection mark compares userid against the selectedUsers list passed in, which is held by
 * reference.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.SearchMatcher;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.util.UserIdentityIcon;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends BaseListAdapter2<IMUser> implements Filterable {
    private UserFilter filter;
    private boolean multiSelect;
    /**
     * Full pool the filter searches. It is kept apart from items so that narrowing the visible
     * rows never loses users. addAllUsers only appends, so duplicate users are kept.
     */
    private ArrayList<IMUser> allUsers = new ArrayList<>();
    private ArrayList<IMUser> selectedUsers;
    /**
     * A value of -1 means not computed yet. getAvatarSize converts 40dp to pixels on first use and
     * caches the result.
     */
    private int avatarSize = -1;
    private IMUser currentUser;
    /**
     * Mixed list in which String entries are skipped and only IMUser entries are matched, by
     * userid.
     */
    private ArrayList<Object> excludedMembers;

    public FollowUserAdapter(Context context, List<IMUser> items) {
        super(context, items);
    }

    private int getAvatarSize() {
        if (avatarSize <= 0) {
            avatarSize = (int) CommonUtils.dpToPx(40.0f);
        }

        return avatarSize;
    }

    private void bindUserRow(int position, ItemViewHolder holder) {
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        FDTImageView iv = (FDTImageView) holder.findView(R.id.iv_userface);
        ImageView selectedIV = (ImageView) holder.findView(R.id.iv_selected);
        final IMUser user = items.get(position);
        // Falls back to userid when username is null or empty.
        tvName.setText(CommonUtils.StringChecks.isNullOrEmpty(user.username) ? user.userid : user.username);

        String avatarURL = user.servingUrl;

        // The literal text "null" counts as no avatar, and the image is then cleared with an empty
        // Uri.
        if (avatarURL != null && !avatarURL.equals("") && !avatarURL.equals("null")) {
            iv.setImageUrl(avatarURL, getAvatarSize());
        } else {
            iv.setImageURI(Uri.parse(""));
        }

        UserIdentityIcon.setUserIdentityIcon(holder.findView(R.id.icon_user_identify), user.identify);

        // Checked in order: group rows, then the current user, then excluded members. Only rows
        // passing all three get select01, which becomes select_done when a selectedUsers entry has
        // the same userid.
        if (!CommonUtils.StringChecks.isNullOrEmpty(user.groupId)) {
            selectedIV.setImageResource(R.drawable.icon_select_unenable);
        } else {
            if (currentUser != null && user.userid.equals(currentUser.userid)) {
                selectedIV.setImageResource(R.drawable.icon_select_unenable);
            } else if (isExcluded(user)) {
                selectedIV.setImageResource(R.drawable.icon_select_unenable);
            } else {
                selectedIV.setImageResource(R.drawable.select01);

                if (selectedUsers != null) {
                    for (IMUser selected : selectedUsers) {
                        if (selected.userid.equals(user.userid)) {
                            selectedIV.setImageResource((R.drawable.select_done));
                            break;
                        }
                    }
                }
            }
        }
    }

    private boolean isExcluded(IMUser user) {
        // Exclusion applies only while currentUser is a group. For a non-group currentUser, or a
        // null or empty list, no user is excluded.
        if (currentUser == null || !currentUser.isGroup || excludedMembers == null || excludedMembers.size() == 0) {
            return false;
        }

        for (Object obj : excludedMembers) {
            if (obj instanceof String) {
                continue;
            }

            if (obj instanceof IMUser && ((IMUser) obj).userid.equals(user.userid)) {
                return true;
            }
        }

        return false;
    }

    public void setCurrentUser(IMUser currentUser) {
        this.currentUser = currentUser;
    }

    public void setExcludedMembers(ArrayList<Object> members) {
        this.excludedMembers = members;
    }

    public void addAllUsers(List<IMUser> users) {
        allUsers.addAll(users);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedUsers(ArrayList<IMUser> users) {
        this.selectedUsers = users;
    }

    @Override
    public Filter getFilter() {
        // Created lazily, and the one instance is reused for every search.
        if (filter == null) {
            filter = new UserFilter();
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(context, convertView, parent, R.layout.item_follows, position);

        // Binds only valid positions, so a stale position after the items change yields an unbound
        // row rather than an index error.
        if (position >= 0 && position < getCount()) {
            bindUserRow(position, holder);
        }

        return holder.getItemView();
    }

    @Override
    public boolean isEnabled(int position) {
        // Mirrors the conditions in bindUserRow, so a row drawn with the unenable icon also
        // ignores clicks.
        if (currentUser != null && items.get(position).userid.equals(currentUser.userid)) {
            return false;
        }

        if (isExcluded(items.get(position))) {
            return false;
        }

        if (!CommonUtils.StringChecks.isNullOrEmpty(items.get(position).groupId)) {
            return false;
        } else {
            return true;
        }
    }

    class UserFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            FilterResults results = new FilterResults();
            List<IMUser> result = new ArrayList<IMUser>();

            // A null keyword is treated as empty, which returns every user in allUsers.
            String key = keyword == null ? "" : keyword.toString();

            for (IMUser user : allUsers) {
                // A user matches when SearchMatcher accepts the name or it contains the key as a
                // plain substring; for example "an" matches "Dan". Users with a null username
                // appear only for an empty key.
                if (key.length() == 0 || (user.username != null && (SearchMatcher.getInstance().matches(key, user.username) || user.username.contains(key)))) {
                    result.add(user);
                }
            }

            results.values = result;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android calls publishResults on the UI thread, so items is replaced in place there
            // before the list is refreshed.
            items.clear();
            items.addAll((ArrayList<IMUser>) results.values);
            FollowUserAdapter.this.notifyDataSetChanged();
        }
    }
}
