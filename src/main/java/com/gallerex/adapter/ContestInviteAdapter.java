/*
 * Backs a pick list of contest invitees, each row showing a name, a photo and a tick that marks
 * selection. toggleSelection adds or removes a unit in the selected list and redraws, and
 * collectIds later splits the selected units into group ids and user ids. The items list is the
 * same one handed to the ArrayAdapter superclass, so addItem and clearItems change what it shows.
 * Neither calls notifyDataSetChanged, so callers must do that for the list to redraw.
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
import com.gallerex.core.manager.data.social.ContestInviteUnit;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class ContestInviteAdapter extends ArrayAdapter<ContestInviteUnit> {

	private List<ContestInviteUnit> items;
	/**
	 * Selected units, matched through equals on ContestInviteUnit. clearItems does not touch this
	 * list.
	 */
	private List<ContestInviteUnit> selected;
	private int imageSizePx = -1;

	public ContestInviteAdapter(Context context, List<ContestInviteUnit> items) {
		super(context, 0, items);

		this.items = items;
		selected = new ArrayList<ContestInviteUnit>();
	}

	static class ContestInviteHolder {
		int position = -1;

		ImageView tickImage;
		FDTImageView photoImage;
		TextView line1Text;
		TextView line2Text;
	}

	private void bindItem(View view, int position) {

		ContestInviteUnit unit = items.get(position);

		ContestInviteHolder holder = (ContestInviteHolder) view.getTag();
		holder.line1Text.setText(unit.name);
		// Groups show a fixed detail line. For other units the id is written into the second line,
		// which stays hidden.
		if (isGroupType(unit.type)) {
			holder.line2Text.setVisibility(View.VISIBLE);
			holder.line2Text
					.setText(R.string.discover_contest_invite_group_detail);
		} else {
			holder.line2Text.setVisibility(View.GONE);
			holder.line2Text.setText(unit.id);
		}

		String imageUrl = unit.image;
		// A null URL, an empty one or the literal text "null" all fall back to an empty Uri
		// instead of a load.
		if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null"))
			holder.photoImage.setImageUrl(imageUrl, getImageSizePx());
		else
			holder.photoImage.setImageURI(Uri.parse(""));

		if (selected.contains(unit))
			holder.tickImage.setImageResource(R.drawable.select_done);
		else
			holder.tickImage.setImageResource(R.drawable.select01);
	}

	private boolean isGroupType(String type) {
		return "user_group".equals(type) || "school_group".equals(type);
	}

	/**
	 * Converts 40 dp to pixels on first use and caches the result.
	 */
	private int getImageSizePx() {
		if (imageSizePx <= 0)
			imageSizePx = (int) CommonUtils.dpToPx(40f);
		return imageSizePx;
	}

	public int getSelectedCount() {

		return selected.size();
	}

	public void toggleSelection(int position) {
		ContestInviteUnit unit = items.get(position);
		if (selected.contains(unit))
			selected.remove(unit);
		else
			selected.add(unit);
		this.notifyDataSetChanged();
	}

	public void addItem(ContestInviteUnit item) {
		items.add(item);
	}

	/**
	 * Appends to the caller's lists. Any unit whose type is neither group type, including a null
	 * type, counts as a user.
	 */
	public void collectIds(List<String> groups, List<String> users) {
		for (ContestInviteUnit select : selected) {
			if (isGroupType(select.type))
				groups.add(select.id);
			else
				users.add(select.id);
		}
	}

	public void clearItems() {
		items.clear();
	}

	public View getView(int location, View view, ViewGroup parent) {
		// A freshly inflated row gets a holder stored as its tag, and recycled rows reuse it.
		// bindItem rewrites every field on each call, so no stale values carry over.
		if (view == null) {
			LayoutInflater inflator = LayoutInflater.from(parent.getContext());
			view = inflator.inflate(R.layout.discover_contest_invite_picker_item, parent,
					false);

			ContestInviteHolder holder = new ContestInviteHolder();
			holder.tickImage = (ImageView) view
					.findViewById(R.id.contest_invite_picker_item_tick_img);
			holder.photoImage = (FDTImageView) view
					.findViewById(R.id.contest_invite_picker_item_photo_img);
			holder.line1Text = (TextView) view
					.findViewById(R.id.contest_invite_picker_item_line1);
			holder.line2Text = (TextView) view
					.findViewById(R.id.contest_invite_picker_item_line2);
			view.setTag(holder);
		}
		bindItem(view, location);
		return view;
	}
}
