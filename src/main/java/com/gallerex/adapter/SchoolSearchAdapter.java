/*
 * Shows a list of CountryInfo entries with a tick on the selected row, and supports text
 * filtering. The filter searches the full list from CountryManager.getCountries(), held in
 * schools, and writes the matches into items, the list given to the constructor, so that list's
 * contents are replaced on each filter run. selectedIndex is a row index in the current items, and
 * filtering does not change it.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.SearchMatcher;
import com.gallerex.forex.R;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class SchoolSearchAdapter extends BaseListAdapter2<CountryInfo>
		implements Filterable {

	private List<CountryInfo> schools = CountryManager.getCountries();
	private SchoolFilter filter;
	private int selectedIndex = -1;

	public SchoolSearchAdapter(Context context, List<CountryInfo> schools) {
		super(context, schools);
	}

	private void bindView(ItemViewHolder holder, CountryInfo school, int position) {
		TextView name = (TextView) holder.findView(R.id.tv_name);
		ImageView icon = (ImageView) holder.findView(R.id.iv_select);
		name.setText(school.name);
		// INVISIBLE rather than GONE keeps the icon's space in every row.
		icon.setVisibility(position == selectedIndex ? View.VISIBLE
				: View.INVISIBLE);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Does not redraw the list; call notifyDataSetChanged for the tick to move.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SchoolFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = ItemViewHolder.obtain(context, convertView,
				parent, R.layout.item_search_school, position);

		bindView(holder, items.get(position), position);
		return holder.getItemView();

	}

	class SchoolFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = null;

			// An empty constraint leaves results null, and publishResults turns that into an empty
			// list, not the full one.
			if (CommonUtils.StringChecks.isNullOrEmpty(constraint.toString().toLowerCase())) {
			} else {
				results = new FilterResults();
				List<CountryInfo> filterList = new ArrayList<CountryInfo>();
				for (CountryInfo school : schools) {

					SearchMatcher.getInstance();
					// A school matches if SearchMatcher accepts the lowercased query, or if its
					// name contains the lowercased query. The second test does not lowercase the
					// name.
					if (SearchMatcher.matches(constraint.toString().toLowerCase(),
							school.name))
						filterList.add(school);
					else if (school.name.contains(constraint.toString()
							.toLowerCase()))
						filterList.add(school);
				}
				results.values = filterList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {

			items.clear();
			if (results != null)
				items.addAll((List<CountryInfo>) results.values);
			notifyDataSetChanged();
		}
	}
}
