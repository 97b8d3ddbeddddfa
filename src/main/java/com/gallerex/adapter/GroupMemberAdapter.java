/*
 * Shows group members as a sectioned list in which String items are section headers and IMUser
 * items are member rows. getItemViewType tells the two apart by runtime type, and getView inflates
 * and binds the matching layout. The header counts assume a fixed order: a header at position 0,
 * then the admins, then a second header, then the remaining members.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;

import java.util.List;

public class GroupMemberAdapter extends BaseListAdapter2<Object> {
	/**
	 * When true, headers show only their label without the count in parentheses.
	 */
	boolean hideCount;

	public GroupMemberAdapter(Context context, List<Object> items) {
		super(context, items);
	}

	public GroupMemberAdapter(Context context, List<Object> items, boolean hideCount) {
		super(context, items);
		this.hideCount = hideCount;
	}

	private void bindUserRow(int position, ItemViewHolder holder) {
		IMUser user = (IMUser) items.get(position);
		// The selection mark from the shared row layout is hidden, since this list only displays
		// members.
		holder.findView(R.id.iv_selected).setVisibility(View.GONE);

		FDTImageView iv = (FDTImageView) holder.findView(R.id.iv_userface);
		TextView tvName = (TextView) holder.findView(R.id.tv_name);
		tvName.setText(CommonUtils.StringChecks.isNullOrEmpty(user.username) ? user.userid : user.username);
		String avatarURL = user.servingUrl;
		IMUser root = (IMUser) getItem(position);

		if (avatarURL != null && !avatarURL.equals("") && !avatarURL.equals("null")) {
			iv.setImageUrl(avatarURL, (int) CommonUtils.dpToPx(40.0f));
		} else {
			// A null Uri clears any avatar left over from a recycled row.
			iv.setImageURI((android.net.Uri) null);
		}
	}

	private void bindTypeRow(int position, ItemViewHolder holder) {
		TextView tvType = (TextView) holder.findView(R.id.tv_data_type);

		// Only the exact string "Admin" selects the admin label; any other String item is labelled
		// as members.
		if (items.get(position).toString().equals("Admin")) {
			String admin = hideCount ? "" : "(" + getAdminCount() + ")";
			tvType.setText(this.context.getText(R.string.im_admin) + admin);
		} else {
			// Members equal all rows minus the admins minus the two header rows. For example, 10
			// items with 3 admins give 10 - 3 - 2 = 5.
			String member = hideCount ? "" : "(" + (getCount() - getAdminCount() - 2) + ")";
			tvType.setText(this.context.getText(R.string.im_member) + member);
		}
	}

	/**
	 * Counts consecutive user rows starting at index 1 and stops at the first header. For [Admin,
	 * a, b, Member, c] it returns 2, and with no header at index 0 the count is off.
	 */
	public int getAdminCount() {
		int index = 1;
		int count = 0;

		while (index < getCount() && getItemViewType(index) == 0) {
			count++;
			index++;
		}

		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for user rows and 1 for headers, both within the two types declared by
		// getViewTypeCount.
		if (items.get(position) instanceof String) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;

		switch (getItemViewType(position)) {
		case 0:
			holder = ItemViewHolder.obtain(context, convertView, parent, R.layout.item_follows, position);
			bindUserRow(position, holder);
			break;
		case 1:
			holder = ItemViewHolder.obtain(context, convertView, parent, R.layout.item_member_type, position);
			bindTypeRow(position, holder);
			break;
		default:
			break;
		}

		return holder.getItemView();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
