/*
 * Lists social groups, each with a name, an icon and an optional detail line. A SocialSchool takes
 * its name and flag URL from its own fields and shows its region and user count; any other group
 * uses name and servingUrl and hides the detail line. Only the row view is recycled, and its child
 * views are looked up by id on every call.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialSchool;
import com.gallerex.forex.R;

import java.util.List;

public class SocialGroupAdapter2 extends BaseAdapter {
	private Context context;
	private List<SocialGroup> groups;
	/**
	 * Pixel size of a 40 dp image, computed on first use and then cached.
	 */
	private int imageSizePx = -1;

	public SocialGroupAdapter2(Context context, List<SocialGroup> groups) {
		super();
		this.context = context;
		this.groups = groups;
	}

	private int getImageSizePx() {
		if (imageSizePx <= 0)
			imageSizePx = (int) CommonUtils.dpToPx(40f);
		return imageSizePx;
	}

	public SocialGroup getGroup(int position) {
		return groups.get(position);
	}

	public int getCount() {
		return groups.size();
	}

	public Object getItem(int position) {
		return getGroup(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			// Inflated with no parent, so the layout_ attributes on the layout's root element are
			// not applied and the ListView supplies default params.
			convertView = inflator.inflate(R.layout.discover_groupitem, null);
		}

		FDTTextView extraText = (FDTTextView) convertView
						.findViewById(R.id.discover_group_row_item_detail);

		String name = "";
		String servingUrl = null;
		SocialGroup group = groups.get(position);
		if (group instanceof SocialSchool) {
			SocialSchool school = (SocialSchool) group;

			name = school.Name;
			servingUrl = school.SchoolFlagUrl;

			// Both fields must be present. The format string takes the region first, then the user
			// count.
			if (school.School_Region != null && school.User_Count != null) {
				extraText.setText(String.format(
						BaseApplication.getInstance().getString(
								R.string.discover_school_students),
						school.School_Region, school.User_Count));
				extraText.setVisibility(View.VISIBLE);
			} else {
				extraText.setVisibility(View.GONE);
			}
		} else {
			name = group.name;
			servingUrl = group.servingUrl;
			extraText.setVisibility(View.GONE);
		}

		((FDTTextView) convertView
						.findViewById(R.id.discover_group_row_item))
						.setFDTText(name);

		FDTImageView icon = (FDTImageView) convertView
				.findViewById(R.id.discover_group_row_icon);

		// A null URL, an empty one or the text "null" clears the icon with an empty Uri; otherwise
		// the image loads at the cached pixel size.
		if (servingUrl != null && !servingUrl.equals("")
				&& !servingUrl.equals("null"))
			icon.setImageUrl(servingUrl, getImageSizePx());
		else
			icon.setImageURI(Uri.parse(""));

		return convertView;
	}

}
