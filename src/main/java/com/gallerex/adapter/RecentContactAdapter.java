/*
 * Lists recent chat contacts with avatar, username and a selection mark, and filters them by
 * username. Two lists are kept: items, which the rows show, and allContacts, which the filter
 * searches. Only addContacts fills allContacts; the constructor does not put its list there. A
 * filter run rebuilds items from the matching entries of allContacts, so results come only from
 * contacts added through addContacts.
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
import com.gallerex.thridparty.im.Data.FDTRecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentContactAdapter extends BaseListAdapter2<FDTRecentContact> implements Filterable {

    /**
     * The full search source for the filter; it grows only through addContacts and is never
     * cleared here.
     */
    private ArrayList<FDTRecentContact> allContacts;
    /**
     * Stays -1 until the first bound row needs it; see getAvatarSize.
     */
    private int avatarSize;
    private RecentContactFilter filter;
    private FDTRecentContact selected;

    class RecentContactFilter extends Filter {
        RecentContactFilter() {
        }

        /**
         * Android's Filter runs this off the main thread. It only reads allContacts and builds a
         * new list, leaving items untouched until publishResults.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<FDTRecentContact> filteredContacts = new ArrayList();
            Iterator<FDTRecentContact> iterator = RecentContactAdapter.this.allContacts.iterator();
            while (iterator.hasNext()) {
                FDTRecentContact contact = (FDTRecentContact) iterator.next();
                SearchMatcher.getInstance();
                if (SearchMatcher.matches(constraint.toString(), contact.getUser().username)) {
                    filteredContacts.add(contact);
                }
            }
            results.values = filteredContacts;
            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Items are cleared and refilled in place on the main thread, then the list is
            // refreshed.
            RecentContactAdapter.this.items.clear();
            if (results != null) {
                RecentContactAdapter.this.items.addAll((List) results.values);
            }
            RecentContactAdapter.this.notifyDataSetChanged();
        }
    }

    public RecentContactAdapter(Context context, List<FDTRecentContact> items) {
        super(context, items);
        this.allContacts = new ArrayList();
        this.avatarSize = -1;
    }

    private void bindItem(int position, ItemViewHolder holder) {
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        FDTImageView ivAvatar = (FDTImageView) holder.findView(R.id.iv_userface);
        ImageView ivSelected = (ImageView) holder.findView(R.id.iv_selected);
        tvName.setText(this.items.get(position).getUser().username);
        String avatarUrl = this.items.get(position).getUser().servingUrl;
        // A null or empty URL, or the literal text "null", counts as no avatar and shows an empty
        // image URI.
        if (avatarUrl == null || avatarUrl.equals("") || avatarUrl.equals("null")) {
            ivAvatar.setImageURI(Uri.parse(""));
        } else {
            ivAvatar.setImageUrl(avatarUrl, getAvatarSize());
        }
        // Selection is matched by userid, so a different object for the same user still shows as
        // selected.
        if (this.selected == null || !this.selected.getUser().userid.equals(this.items.get(position).getUser().userid)) {
            ivSelected.setImageResource(R.drawable.select01);
        } else {
            ivSelected.setImageResource(R.drawable.select_done);
        }
    }

    private int getAvatarSize() {
        // The size is converted once from 40dp and then kept, because the field starts at -1.
        if (this.avatarSize <= 0) {
            this.avatarSize = (int) CommonUtils.dpToPx(40.0f);
        }
        return this.avatarSize;
    }

    public FDTRecentContact getSelected() {
        return this.selected;
    }

    public void setSelected(FDTRecentContact selected) {
        this.selected = selected;
    }

    /**
     * Only this method feeds the filter's source list. Call it before filtering, or every search
     * yields no rows.
     */
    public void addContacts(List<FDTRecentContact> contacts) {
        this.allContacts.addAll(contacts);
    }

    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new RecentContactFilter();
        }
        return this.filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(this.context, convertView, parent, R.layout.item_follows, position);
        if (position >= 0 && position < getCount()) {
            bindItem(position, holder);
        }
        return holder.getItemView();
    }
}
